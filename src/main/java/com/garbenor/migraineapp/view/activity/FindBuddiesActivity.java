/*
 * Shows the device's email contacts as people the user can invite as buddies, either from the list
 * or by typing an address into a dialog. onCreate builds the action bar and views, then
 * loadContacts resets the shared state and starts ContactLoadTask. Lookups submitted through
 * scheduleContactLookup run on a four-thread pool, and each completed lookup moves the progress
 * bar forward through updateProgress. The contacts Vector is the same list the adapter displays,
 * so changes to it show only after refreshContacts; removeContact edits it under the adapter's
 * write lock. The pool is shut down in onDestroy.
 */
package com.garbenor.migraineapp.view.activity;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import com.garbenor.migraineapp.R;
import com.garbenor.migraineapp.controller.MainApplication;
import com.garbenor.migraineapp.util.AppFont;
import com.garbenor.migraineapp.util.DatePickerHelper;
import com.garbenor.migraineapp.view.adapter.ContactInviteListener;
import com.garbenor.migraineapp.view.adapter.ContactsAdapter;
import com.garbenor.migraineapp.view.model.ContactItem;
import com.garbenor.migraineapp.view.model.ContactStatus;
import com.garbenor.migraineapp.view.task.SafeAsyncTask;
import com.garbenor.service.migraine.buddy.Buddy;
import com.garbenor.service.migraine.buddy.BuddyRequest;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class FindBuddiesActivity extends BaseActivity implements OnClickListener, ContactInviteListener {

    /**
     * Query target and columns (email address first, then display name) for reading contact email
     * rows; package-visible rather than private.
     */
    static final Uri emailContentUri = ContactsContract.CommonDataKinds.Email.CONTENT_URI;
    static final String[] emailProjection = new String[] {
        ContactsContract.CommonDataKinds.Email.DATA,
        ContactsContract.Contacts.DISPLAY_NAME
    };

    private View rootView;
    private TextView discoveringTextView;
    private TextView actionBarTitle;

    private SearchView searchView;

    private ListView listView;
    private Button footerButton;
    private ProgressBar progressBar;
    private View listContainer;

    /**
     * Existing buddies, compared to contacts by email ignoring case; removeExistingBuddies does
     * nothing while this is null, but findBuddyByEmail needs it non-null.
     */
    List<Buddy> buddies;

    /**
     * Pending requests; an email counts as having a request if it is either the sender or the
     * receiver of any entry.
     */
    List<BuddyRequest> buddyRequests;

    ContactsAdapter contactsAdapter;

    /**
     * Handed to the adapter as-is, so this one list is both the data store and what the ListView
     * shows.
     */
    List<ContactItem> contacts = new Vector<ContactItem>();

    /**
     * our threadpool
     */
    private ExecutorService executor = Executors.newFixedThreadPool(4);
    /**
     * submitted contact lookups
     */
    List<Future<List<ContactItem>>> futures = new Vector<Future<List<ContactItem>>>();
    /**
     * Reset to zero at the start of every loadContacts call.
     */
    AtomicInteger pendingCount = new AtomicInteger(0);

    AtomicBoolean loading = new AtomicBoolean(true);
    String lastQuery;

    Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_find_buddies);

        setupActionBar();

        initViews();

        setupFooterListener();

        // Runs last because it calls refreshContacts and setLoadingState, which use the views
        // found in initViews.
        loadContacts();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdown lets lookups already submitted finish but rejects any new submission, so
        // scheduleContactLookup must not be called after this.
        executor.shutdown();
    }

    private void initViews() {
        rootView = findViewById(R.id.rootView);

        searchView = (SearchView) findViewById(R.id.viewSearchBuddy);
        // Keeps the search field expanded instead of collapsed to an icon.
        searchView.setIconifiedByDefault(false);

        progressBar = (ProgressBar) findViewById(android.R.id.progress);
        listView = (ListView) findViewById(android.R.id.list);
        listView.setFastScrollEnabled(true);
        footerButton = (Button) findViewById(R.id.list_footer);
        listContainer = findViewById(R.id.list_container);
        discoveringTextView = (TextView) findViewById(R.id.discovering_text_view);

        contactsAdapter = new ContactsAdapter(this, contacts);
        contactsAdapter.setInviteListener(this);
        listView.setAdapter(contactsAdapter);

        setSearchListeners();

        // Done after every view is found so that the whole content tree, not just the root, gets
        // the touch listener.
        installTouchListeners(rootView);
    }

    private void setSearchListeners() {
        searchView.setOnQueryTextFocusChangeListener(new SearchFocusListener(this));
        searchView.setOnQueryTextListener(new SearchQueryListener(this));
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
    }

    /**
     * Walks the tree depth-first, giving each view, containers included, its own
     * TouchHideKeyboardListener.
     */
    private void installTouchListeners(View view) {

        view.setOnTouchListener(new TouchHideKeyboardListener(this));

        //If a layout container, iterate over children
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                installTouchListeners(innerView);
            }
        }
    }

    /**
     * Synchronized on the activity; after notifying the adapter it reapplies the current search
     * text so the filtered rows reflect the new list contents.
     */
    final synchronized void refreshContacts() {
            contactsAdapter.notifyDataSetChanged();
            contactsAdapter.getFilter().filter(searchView.getQuery());
    }

    /**
     * While loading, the progress bar and discovering text show, the footer hides, and the list
     * and search appear only if rows already exist. When done, a non-empty list shows with the
     * "invite more" footer; an empty one hides the list container and search and the footer shows
     * the empty-list text.
     */
    private void setLoadingState(boolean isLoading) {
        if(isLoading) {
            progressBar.setVisibility(View.VISIBLE);
            listContainer.setVisibility(View.VISIBLE);
            footerButton.setVisibility(View.GONE);
            discoveringTextView.setVisibility(View.VISIBLE);
            if(contactsAdapter.getCount() > 0) {
                searchView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.VISIBLE);
            } else {
                searchView.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
            }
        } else {
            progressBar.setVisibility(View.GONE);
            if(contactsAdapter.getCount() > 0) {
                searchView.setVisibility(View.VISIBLE);
                listContainer.setVisibility(View.VISIBLE);
                footerButton.setVisibility(View.VISIBLE);
                listView.setVisibility(View.VISIBLE);
                discoveringTextView.setVisibility(View.GONE);
                footerButton.setText(R.string.text_invite_more_buddies);
            } else {
                searchView.setVisibility(View.GONE);
                listContainer.setVisibility(View.GONE);
                footerButton.setVisibility(View.VISIBLE);
                footerButton.setText(R.string.text_empty_buddies_list);
            }
        }
    }

    private void setupActionBar() {
        // Setup ActionBar
        getSupportActionBar().setCustomView(R.layout.layout_action_bar);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        actionBarTitle = (TextView) findViewById(R.id.text_actionbar);
        actionBarTitle.setTypeface(AppFont.BOLD.getTypeface());
        Drawable drawable = getResources().getDrawable(R.color.dark_cerulean);
        getSupportActionBar().setBackgroundDrawable(drawable);

        findViewById(R.id.im_actionbar_backaction).setOnClickListener(this);

        actionBarTitle.setText(R.string.title_find_buddies);

        // The custom action bar view is outside rootView, so it needs its own pass to get the same
        // touch listener.
        installTouchListeners(getSupportActionBar().getCustomView());
    }

    private void setupFooterListener() {
        footerButton.setOnClickListener(this);
    }

    /**
     * Dispatches on view id: the action bar back arrow behaves like the system back key, the
     * footer opens the manual invite dialog.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.im_actionbar_backaction) {

            onBackPressed();

        } else if(view.getId() == R.id.list_footer) {

            MainApplication.trackEvent(this, "sendRequestManually");
            showInviteDialog();

        }
    }

    private void showInviteDialog() {
        // The dialog is kept in a field; what the user types is handled by InviteDialogListener.
        dialog = DatePickerHelper.showPromptDialog(this, getString(R.string.app_name), getString(R.string.text_find_buddie_hint),
                getString(R.string.text_cancel), getString(R.string.text_ok), true, false, new InviteDialogListener(this));
    }


    /**
     * Linear scan ignoring case; returns the first match, or null when none matches.
     */
    private Buddy findBuddyByEmail(String email) {
        for (Buddy buddy : buddies) {
            if(buddy.getEmail().compareToIgnoreCase(email) == 0) return buddy;
        }
        return null;
    }

    private boolean hasRequestForEmail(String email) {
        for (BuddyRequest request : buddyRequests) {
            if(request.getReceiver().getEmail().compareToIgnoreCase(email) == 0 ||
                    request.getSender().getEmail().compareToIgnoreCase(email) == 0 ) return true;
        }
        return false;
    }

    /**
     * Removes through the iterator, because removing from the list directly during the loop would
     * make the iterator throw ConcurrentModificationException.
     */
    private void removeExistingBuddies(List<ContactItem> contacts) {
        if(contacts == null || buddies == null) return;
        Iterator<ContactItem> iterator = contacts.iterator();
        while (iterator.hasNext()) {
            ContactItem contact = iterator.next();
            if (findBuddyByEmail(contact.getEmail()) != null) {
                iterator.remove();
            }
        }
    }

    /**
     * Clears and refreshes first so old rows vanish, then clears futures and counters before
     * ContactLoadTask starts scheduling new lookups; the bar starts at 5 so some progress is
     * visible.
     */
    private void loadContacts() {
        contacts.clear();
        refreshContacts();
        futures.clear();
        progressBar.setProgress(5);
        pendingCount.set(0);
        setLoadingState(true);
        loading.set(false);
        SafeAsyncTask<Object, Object> task = new ContactLoadTask(this, this);
        task.setShowProgress(false);
        task.execute();
    }

    /**
     * after every complete cursor move closer to 100%
     */
    private int completedCount;

    /**
     * Splits what is left of the bar evenly among lookups not yet counted. With max 100, progress
     * 5 and 4 futures: 95/4 = 23 gives 28, then 72/3 = 24 gives 52, then 76, then 100. When diff
     * is zero or less the bar jumps straight to max.
     */
    final void updateProgress() {
        int diff = futures.size() - completedCount;
        int remainder = progressBar.getMax() - progressBar.getProgress();
        int progressUnit = remainder;
        if(diff > 0) progressUnit = remainder / diff;
        completedCount++;
        progressBar.setProgress(progressBar.getProgress() + progressUnit);
    }


    final void scheduleContactLookup() {
        // The future is kept so updateProgress can tell how many lookups are still outstanding.
        Future<List<ContactItem>> future = executor.submit(new ContactLookupTask(this) );
        futures.add(future);
    }

    @Override
    public void onInviteClick(ContactItem contact) {
        // Contacts in any other status are ignored, so a contact already invited cannot be sent a
        // second request from here.
        if(contact.getStatus() == ContactStatus.NOT_YET_SENT) {
            MainApplication.trackEvent(this, "sendRequestFromContacts");
            sendRequest(contact.getEmail());
        }
    }

    /**
     * The write lock covers both the search and the removal; the early return still releases it
     * through finally. Only the first match, ignoring case, is removed, and the adapter is not
     * notified here.
     */
    final void removeContact(String toBeRemovedEmail) {
        ContactItem contactItem = null;
        contactsAdapter.getLock().writeLock().lock();
        try {
            for (ContactItem contact : contacts) {
                if(toBeRemovedEmail.equalsIgnoreCase(contact.getEmail())) {
                    contactItem = contact;
                    break;
                }
            }
            if(contactItem == null) return;
            contacts.remove(contactItem);
        } finally {
            contactsAdapter.getLock().writeLock().unlock();
        }
    }


    final void sendRequest(String email) {
        new SendBuddyRequestTask(this, this, email).execute(email);
    }
}
