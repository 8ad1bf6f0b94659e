/*
 * Keeps one process-wide store that wraps a notification DAO and runs each operation on
 * NotifeeCoreDatabase.b. Reads are submitted there and return ListenableFutures of the private
 * query results. Writes are posted with execute and return nothing, so callers get no handle to
 * wait on.
 */
package app.store;

import android.content.Context;

import app.notifee.core.database.NotifeeCoreDatabase;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.List;

import storage.NotificationDao;
import storage.NotificationEntity;

public class NotificationStore {

  public static NotificationStore instance = null;

  public NotificationDao dao;

  /**
   * Creation runs under the class lock, so concurrent first calls build a single instance; the
   * context passed on later calls is ignored.
   */
  public static NotificationStore getInstance(Context context) {
    synchronized (NotificationStore.class) {
      if (instance == null) {
        instance = new NotificationStore(context);
      }

      return instance;
    }
  }

  /**
   * The DAO is taken once from the database obtained for this context and kept for the store's
   * lifetime. The constructor is public, so constructing directly bypasses the shared instance.
   */
  public NotificationStore(Context context) {
    NotifeeCoreDatabase db = NotifeeCoreDatabase.a(context);
    dao = db.j();
  }

  // -- Private methods --

  private List<NotificationEntity> queryByFlag(Boolean block) {
    return dao.getByFlag(block);
  }

  private List<NotificationEntity> queryAll() {
    return dao.getAll();
  }

  private NotificationEntity queryById(String id) {
    return dao.getById(id);
  }

  private void save(NotificationEntity notification) {
    dao.insert(notification);
  }

  private void saveAll(List<NotificationEntity> notifications) {
    dao.insertAll(notifications);
  }

  private void remove(NotificationEntity notification) {
    dao.delete(notification);
  }

  private void removeById(String id) {
    dao.deleteById(id);
  }

  private void clearAll() {
    dao.deleteAll();
  }

  // -- Public async methods --

  public ListenableFuture<List<NotificationEntity>> fetchByFlagAsync(Boolean block) {
    // Each read captures its argument in a lambda and runs the private query on the executor; the
    // returned future completes with the DAO's result or with the exception it threw.
    return NotifeeCoreDatabase.b.submit(() -> queryByFlag(block));
  }

  public ListenableFuture<List<NotificationEntity>> queryAllAsync() {
    return NotifeeCoreDatabase.b.submit(this::queryAll);
  }

  public ListenableFuture<NotificationEntity> queryByIdAsync(String id) {
    return NotifeeCoreDatabase.b.submit(() -> queryById(id));
  }

  public void saveAsync(NotificationEntity notification) {
    // Writes are fire-and-forget. A read issued afterwards sees the change only if the executor
    // runs the write first.
    NotifeeCoreDatabase.b.execute(() -> {
      save(notification);
    });
  }

  public void saveAllAsync(List<NotificationEntity> notification) {
    NotifeeCoreDatabase.b.execute(() -> {
      saveAll(notification);
    });
  }

  public void removeAsync(NotificationEntity notification) {
    NotifeeCoreDatabase.b.execute(() -> {
      remove(notification);
    });
  }

  public void removeByIdAsync(String id) {
    NotifeeCoreDatabase.b.execute(() -> {
      removeById(id);
    });
  }

  public void clearAllAsync() {
    NotifeeCoreDatabase.b.execute(this::clearAll);
  }
}
