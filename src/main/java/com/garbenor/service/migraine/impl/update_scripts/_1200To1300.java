/*
 * Moves data from 1200 to 1300. It saves two settings, then adds beforeNote and afterNote columns
 * to table b and tolerates their prior existence. For Spanish, French or Japanese locales, it
 * renames predefined event info entries that still carry an English name to the matching
 * translation. Each translation table lists its names in the same index order as the English one,
 * so a lookup by English name yields the translated entry at that index.
 */
package com.garbenor.service.migraine.impl.update_scripts;

import com.garbenor.android.common.UpdateScript;
import com.garbenor.service.migraine.impl.settings.SettingsRepository;
import com.garbenor.service.migraine.impl.settings.SettingsRepositoryFactory;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import services.migraine.Medication;
import services.migraine.NamedPatientCustomizable;
import services.migraine.PainReliefAction;
import services.migraine.PainTrigger;
import services.migraine.Patient;
import services.migraine.PatientActivity;
import services.migraine.PatientAura;
import services.migraine.PatientLocation;
import services.migraine.Symptom;
import services.sleep.SleepEvent;

public class _1200To1300 implements UpdateScript {
    @SuppressWarnings("unused")
    private static final String TAG = _1200To1300.class.getName();

    private static final String ADD_BEFORE_NOTE_COLUMN_STATEMENT = "Alter Table b Add Column beforeNote VARCHAR";
    private static final String ADD_AFTER_NOTE_COLUMN_STATEMENT = "Alter Table b Add Column afterNote VARCHAR";
    private static final String LOG_MESSAGE_UPGRADE = "onUpgrade From Version 1200 to 1300";

    public static final String BEFORE_NOTE_COLUMN = "beforeNote";
    public static final String AFTER_NOTE_COLUMN = "afterNote";

    /**
     * The order here also keys generateTranslationMap, which stores translations under index 0
     * through 6 of this array.
     */
    static final Class<?>[] ALL_PATIENT_EVENT_INFO_CLASSES = new Class<?> [] {
        Medication.class,
        PainReliefAction.class,
        PainTrigger.class,
        PatientActivity.class,
        PatientAura.class,
        PatientLocation.class,
        Symptom.class,
    };

    @Override
    public int getFromVersion() {
        return 1200;
    }

    public int getResultingVersion() {
        return 1300;
    }

    @Override
    public int getToVersion() {
        return 1299;
    }

    @Override
    public void update(ConnectionSource connectionSource) throws SQLException {
        // Uses the device's default locale; the overload below accepts any locale.
        update(connectionSource, Locale.getDefault());
    }

    <T extends NamedPatientCustomizable<T>> void update(ConnectionSource connectionSource, Locale locale) throws SQLException {
        // The settings are committed before any schema change, so they persist even if a later
        // step throws.
        SettingsRepository.Editor editor = SettingsRepositoryFactory.Companion.getInstance().edit();
        editor.putBoolean("PREF_SYNC_PATIENT_NEEDED", true);
        editor.putLong("SHARED_PREF_PREV_VERSION", 1200L);
        editor.commit();

        Dao sleepEventDao = DaoManager.createDao(connectionSource, SleepEvent.class);

        try {
            sleepEventDao.executeRaw(ADD_AFTER_NOTE_COLUMN_STATEMENT);
        } catch (SQLException e) {
            // Only a duplicate column error reported by the driver's cause is swallowed, which
            // lets the script run again over a table that already has the column.
            if (!e.getCause().getMessage().contains("duplicate column name")) {
                throw e;
            }
        }

        try {
            sleepEventDao.executeRaw(ADD_BEFORE_NOTE_COLUMN_STATEMENT);
        } catch (SQLException e) {
            if (!e.getCause().getMessage().contains("duplicate column name")) {
                throw e;
            }
        }

        // Arrays.binarySearch needs a sorted array, and "es", "fr", "ja" are in alphabetical
        // order.
        String[] langSupports = {new Locale("es").getLanguage(),
                                 Locale.FRENCH.getLanguage(),
                                 Locale.JAPANESE.getLanguage()};
        // Other languages, English included, skip renaming entirely.
        if (Arrays.binarySearch(langSupports, locale.getLanguage().toLowerCase()) >= 0) {
            Map<Class<?>, Map<String, String[]>> predefined = generateTranslationMap();
            List<Patient> patientList = DaoManager.createDao(connectionSource, Patient.class).queryForAll();

            // Renaming is skipped when there is no patient row. The first patient's serverId is
            // written as patientId on every renamed row.
            if (patientList.isEmpty()) {
                return;
            }
            Patient patient = patientList.get(0);
            long patientId = patient.getServerId();

            for (Class<?> clazz : ALL_PATIENT_EVENT_INFO_CLASSES) {
                Dao tDao = DaoManager.createDao(connectionSource, clazz);

                // Reads only the name column, so each raw row holds a single string at index 0.
                QueryBuilder<?, ?> queryBuilder = tDao.queryBuilder();
                queryBuilder.selectColumns("name");
                GenericRawResults<String[]> rawResults =
                        (GenericRawResults<String[]>) queryBuilder.queryRaw();
                for (String[] result : rawResults) {
                    // Only event infos still carrying a predefined English name are renamed
                    // to their translation; all others are left untouched.
                    final int len = getSystemEventInfoIndex(predefined, clazz, result[0]);
                    if (len == -1) {
                        continue;
                    }
                    String target = predefined.get(clazz).get(locale.getLanguage())[len];

                    UpdateBuilder<?, ?> innerUpdate = (UpdateBuilder<?, ?>) tDao.updateBuilder();
                    innerUpdate.updateColumnValue("name", target);
                    innerUpdate.updateColumnValue("patientId", patientId);
                    // Setting a fresh lastModifiedTime marks the renamed row as changed.
                    innerUpdate.updateColumnValue("lastModifiedTime", new Date());

                    Where<?, ?> where2 = innerUpdate.where();
                    // Matches the stored name exactly, so all rows with that exact spelling are
                    // renamed together. The English lookup, by contrast, ignores case and
                    // surrounding spaces.
                    where2.eq("name", result[0]);

                    innerUpdate.update();
                }
            }
        }
    }

    /**
     * Builds a new map on each call, keyed by class and then by language code. Within a class,
     * every language array must have the same length and order as the English one, because a
     * translation is picked by the English index. Current sizes per class are 10, 5, 9, 4, 7, 4
     * and 12 names.
     */
    private Map<Class<?>, Map<String, String[]>> generateTranslationMap() {
        Map<Class<?>, Map<String, String[]>> predefined = new HashMap<>();

        // Medication translation
        Map<String, String[]> med = new HashMap<>();

        med.put(Locale.ENGLISH.getLanguage(), new String [] {
                "Imigran",
                "Naramig",
                "Relpax",
                "Sumatriptan",
                "Zomig",
                "Flunarizine",
                "Propranolol",
                "Topiramate",
                "Valproate",
                "No medication"
        });

        med.put(Locale.FRENCH.getLanguage(), new String [] {
                "Imigran",
                "Naramig",
                "Relpax",
                "Sumatriptan",
                "Zomig",
                "Flunarizine",
                "Propranolol",
                "Topiramate",
                "Valproate",
                "Aucun médicament"
        });

        med.put(new Locale("es").getLanguage(), new String [] {
                "Imigran",
                "Naramig",
                "Relpax",
                "Sumatriptan",
                "Zomig",
                "Flunarizine",
                "Propranolol",
                "Topiramate",
                "Valproate",
                "Ninguna medicación"
        });

        med.put(Locale.JAPANESE.getLanguage(), new String [] {
                "イミグラン",
                "ナラミグ",
                "レルパックス",
                "スマトリプタン",
                "ゾーミッグ",
                "フルナリジン",
                "プロプラノロール",
                "トピラマート",
                "バルプロサン",
                "薬なし"
        });

        // Index 0 of ALL_PATIENT_EVENT_INFO_CLASSES is Medication; the later puts follow the same
        // array order.
        predefined.put(ALL_PATIENT_EVENT_INFO_CLASSES[0], med);

        // Pain relief action translation
        Map<String, String[]> actions = new HashMap<>();

        actions.put(Locale.ENGLISH.getLanguage(), new String [] {
                "Dark room rest",
                "Sleep",
                "Yoga/meditate",
                "Stay indoor",
                "No relief"
        });

        actions.put(Locale.FRENCH.getLanguage(), new String [] {
                "Repos (pièce sombre)",
                "Sommeil",
                "Yoga/méditation",
                "Rester à l''intérieur",
                "Aucun soulagement",
        });

        actions.put(new Locale("es").getLanguage(), new String [] {
                "Descanso en sala oscura",
                "Dormir",
                "Yoga/meditación",
                "Estar en un interior",
                "Ningún alivio"
        });

        actions.put(Locale.JAPANESE.getLanguage(), new String [] {
                "暗い部屋で休む",
                "睡眠",
                "ヨガ/瞑想",
                "屋内で過ごす",
                "何もありません"
        });

        predefined.put(ALL_PATIENT_EVENT_INFO_CLASSES[1], actions);

        // Pain trigger translation
        Map<String, String[]> triggers = new HashMap<>();

        triggers.put(Locale.ENGLISH.getLanguage(), new String [] {
                "Stress",
                "Lack of sleep",
                "Physical exertion",
                "Anxiety",
                "Skipped meal",
                "Caffeine",
                "Alcohol",
                "Aged cheese",
                "Processed food"
        });

        triggers.put(Locale.FRENCH.getLanguage(), new String [] {
                "Stress",
                "Manque de sommeil",
                "Effort physique",
                "Anxiété",
                "Repas manqué",
                "Caféine",
                "Alcool",
                "Fromage affiné",
                "Nourriture transformée"
        });

        triggers.put(new Locale("es").getLanguage(), new String [] {
                "Estrés",
                "Falta de sueño",
                "Extenuación física",
                "Ansiedad",
                "Comida saltada",
                "Cafeína",
                "Alcohol",
                "Queso maduro",
                "Comida procesada"

        });

        triggers.put(Locale.JAPANESE.getLanguage(), new String [] {
                "ストレス",
                "睡眠不足 ",
                "身体運動",
                "不安",
                "食事を抜いた",
                "カフェイン",
                "アルコール",
                "熟成したチーズ",
                "加工食品"
        });

        predefined.put(ALL_PATIENT_EVENT_INFO_CLASSES[2], triggers);

        // Patient activity translation
        Map<String, String[]> activities  = new HashMap<>();

        activities.put(Locale.ENGLISH.getLanguage(), new String [] {
                "Missed school",
                "Missed work",
                "Missed social activity",
                "Not affected"
        });

        activities.put(Locale.FRENCH.getLanguage(), new String [] {
                "École manquée",
                "Travail manqué",
                "Activité sociale manquée",
                "Pas de conséquences"
        });

        activities.put(new Locale("es").getLanguage(), new String [] {
                "Ausencia en la escuela",
                "Ausencia en el trabajo",
                "Ausencia en actividad social",
                "Ninguna actividad afecta"
        });

        activities.put(Locale.JAPANESE.getLanguage(), new String [] {
                "学校を休む",
                "仕事を休む",
                "社会活動を休む",
                "何も影響がない"
        });

        predefined.put(ALL_PATIENT_EVENT_INFO_CLASSES[3], activities);

        // Patient aura translation
        Map<String, String[]> auras = new HashMap<>();

        auras.put(Locale.ENGLISH.getLanguage(), new String [] {
                "Weakness",
                "Fatigue/Achiness",
                "Visual disturbance",
                "Tingling in head",
                "Tingling in neck",
                "Tingling near eye(s)",
                "No"
        });

        auras.put(Locale.FRENCH.getLanguage(), new String [] {
                "Faiblesse",
                "Fatigue/Douleur",
                "Trouble de la vue",
                "Picotements à la tête",
                "Picotements au cou",
                "Picotements près des yeux",
                "Non"
        });

        auras.put(new Locale("es").getLanguage() , new String [] {
                "Debilidad",
                "Fatiga/Susceptibilidad",
                "Molestias visuales",
                "Palpitaciones en la cabeza",
                "Palpitaciones en el cuello",
                "Palpitaciones junto a los ojos",
                "No"
        });

        auras.put(Locale.JAPANESE.getLanguage(), new String [] {
                "衰弱",
                "疲労/疼痛",
                "視覚障害",
                "頭にうずく痛み",
                "首にうずく痛み",
                "目にうずく痛み",
                "いいえ"
        });

        predefined.put(ALL_PATIENT_EVENT_INFO_CLASSES[4], auras);


        // Patient location translation
        Map<String, String[]> locations = new HashMap<>();

        locations.put(Locale.ENGLISH.getLanguage(), new String [] {
                "Home",
                "Work",
                "School",
                "In transit/commuting"
        });

        locations.put(Locale.FRENCH.getLanguage(), new String [] {
                "Domicile",
                "Travail",
                "École",
                "En transport/navette"
        });

        locations.put(new Locale("es").getLanguage(), new String [] {
                "Casa",
                "Trabajo",
                "Escuela",
                "En viaje"
        });

        locations.put(Locale.JAPANESE.getLanguage(), new String [] {
                "家",
                "職場",
                "学校",
                "通勤/通学中"
        });

        predefined.put(ALL_PATIENT_EVENT_INFO_CLASSES[5], locations);


        // Patient symptom translation
        Map<String, String[]> symptoms = new HashMap<>();

        symptoms.put(Locale.ENGLISH.getLanguage(), new String [] {
                "Nausea",
                "Vomiting",
                "Sensitivity to light",
                "Sensitivity to noise",
                "Neck pain",
                "Giddiness",
                "Nasal congestion",
                "Insomnia",
                "Depressed mood",
                "Anxiety",
                "Sensitivity to smell",
                "None",
        });

        symptoms.put(Locale.FRENCH.getLanguage(), new String [] {
                "Nausée",
                "Vomissements",
                "Sensibilité à la lumière",
                "Sensibilité au bruit",
                "Douleur au cou",
                "Vertiges",
                "Congestion nasale",
                "Insomnie",
                "Humeur dépressive",
                "Anxiété",
                "Sensibilité aux odeurs",
                "Aucun"
        });

        symptoms.put(new Locale("es").getLanguage(), new String [] {
                "Náuseas",
                "Vómitos",
                "Sensitividad a la luz",
                "Sensitividad al ruido",
                "Dolor cervical",
                "Mareo",
                "Congestión nasal",
                "Insomnio",
                "Humor depresivo",
                "Ansiedad",
                "Sensitividad a los olores",
                "No",
        });

        symptoms.put(Locale.JAPANESE.getLanguage(), new String [] {
                "むかつき",
                "嘔吐",
                "光に敏感",
                "音に敏感",
                "首の痛み",
                "目眩",
                "鼻詰まり",
                "不眠",
                "憂鬱",
                "不安",
                "匂いに敏感",
                "いいえ"
        });

        predefined.put(ALL_PATIENT_EVENT_INFO_CLASSES[6], symptoms);

        return predefined;
    }

    /**
     * Returns the first English entry equal to target after trimming and ignoring case, or -1. A
     * null target would throw NullPointerException at trim.
     */
    private static int getSystemEventInfoIndex(
            Map<Class<?>, Map<String, String[]>> predefined, Class clazz, String target) {
        String[] systemEventInfos = predefined.get(clazz).get(Locale.ENGLISH.getLanguage());

        for (int i = 0; i < systemEventInfos.length; i++) {
            if (systemEventInfos[i].trim().equalsIgnoreCase(target.trim())) {
                return i;
            }
        }

        return -1;
    }
}
