/*
 * Keeps a local song database in step with song files that arrive through an outside sync
 * service's file-event broadcasts. A registered receiver filters each event and saves it as
 * pending through TotalDataManager. Each session reloads the pending events into an in-memory
 * queue, and a single worker thread takes them one at a time: it imports or deletes the song's
 * documents through CouchBaseManager, then lets the next event through. When the session's count
 * of tasks is reached, or when there is nothing to do, a new session is scheduled three minutes
 * later on the given Handler. onEndSession stops all of this.
 */
package com.syvitro.playxpro.dataMng;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.FileObserver;
import android.os.Handler;

import com.syvitro.executor.DBExecutorSupplier;
import com.syvitro.playxpro.constants.IHanetConstants;
import com.syvitro.playxpro.object.FileEventObject;
import com.syvitro.playxpro.object.SingerObject;
import com.syvitro.playxpro.object.SongObject;
import com.syvitro.playxpro.settings.SettingManager;
import com.syvitro.playxpro.webservice.HanetNetUtils;
import com.syvitro.utils.ApplicationUtils;
import com.syvitro.utils.DBLog;
import com.syvitro.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

public class AutoSyncSongManager implements IHanetConstants {
	public static final String TAG = AutoSyncSongManager.class.getSimpleName();
	private Context mContext;
	private AutoSyncFileReceiver mAutoSyncObserver;
	private ActionDownloadThread mActionDownloadThread;
	private boolean isRunning, isAllowCheckNextSong;
	private int totalTask, currentTask, countTask;
	private LinkedList<FileEventObject> listReceivedFile;
	private FileEventObject fileEventObject;
	private CouchBaseManager mCouchBaseMng;
	private TotalDataManager mTotalMng;
	private Handler mHandler;

	private static AutoSyncSongManager autoSyncManager;

	/**
	 * Contexts are compared by identity, so passing a different Context object builds a new
	 * manager even if the old one is still working. The handler given for an existing instance is
	 * ignored.
	 */
	public static AutoSyncSongManager getInstance(Context mContext, Handler handler) {
		// a new screen replaces the session of the screen before it, which ends after it
		if (autoSyncManager == null || autoSyncManager.mContext != mContext) {
			if (autoSyncManager != null) {
				autoSyncManager.onEndSession();
			}
			autoSyncManager = new AutoSyncSongManager(mContext, handler);
		}
		return autoSyncManager;
	}

	private AutoSyncSongManager(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
		listReceivedFile = new LinkedList<FileEventObject>();
	}

	/**
	 * Starts the worker only while it is still in state NEW, so repeated calls while it runs do
	 * nothing. Both flags are set first so the loop in run can begin taking events.
	 */
	private void startThread() {
		if (mActionDownloadThread.getState() == Thread.State.NEW) {
			isRunning = true;
			isAllowCheckNextSong = true;
			mActionDownloadThread.start();
		}
	}

	/**
	 * Makes a worker only when none exists. destroyThread sets the field back to null, so the next
	 * startCheckSync gets a new thread.
	 */
	private void createNewThread() {
		try {
			if (mActionDownloadThread == null) {
				mActionDownloadThread = new ActionDownloadThread();
				mActionDownloadThread.setPriority(Thread.NORM_PRIORITY - 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The interrupt ends the worker loop through InterruptedException when the worker next waits
	 * on the queue.
	 */
	private void destroyThread() {
		try {
			if (mActionDownloadThread != null) {
				mActionDownloadThread.interrupt();
				mActionDownloadThread = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * registerFileChanger runs on every session but registers the receiver only once. totalTask
	 * counts only the pending events that were actually queued; an event equal to one already
	 * queued is not counted. If nothing was queued, or the device is offline, no worker starts and
	 * the next session is simply scheduled.
	 */
	public void startSession() {
		try {
			mTotalMng = TotalDataManager.getInstance();

			registerFileChanger();

			totalTask = 0;
			currentTask = 0;
			ArrayList<FileEventObject> listTask = mTotalMng.getListEventObjects();
			if (ApplicationUtils.isOnline(mContext)) {
				if (listTask != null && listTask.size() > 0) {

					for (FileEventObject fileEvent : listTask) {
						if (addFileEventObject(fileEvent, false)) {
							totalTask++;
						}

					}
				}

				if (totalTask > 0) {
					startCheckSync();
				} else {
					startRefreshTime(false);
				}
			} else {
				startRefreshTime(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * start a new session after the refresh delay
	 */
	private void startRefreshTime(boolean isNeedSend) {
		// Runs on the main-thread executor and posts to mHandler, so onEndSession's
		// removeCallbacksAndMessages also cancels the pending restart. The delay is 3 * 60 * 1000
		// = 180000 ms.
		DBExecutorSupplier.getInstance().forMainThreadTasks().execute(new Runnable() {

			@Override
			public void run() {
				// Flag 82 is broadcast only when at least one event was handled since
				// setCouchBaseMng last reset countTask to zero.
				if (isNeedSend && countTask > 0) {
					sendBroadcast(82);
				}
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						startSession();
					}
				}, 3 * 60 * 1000);

			}
		});


	}

	/**
	 * Until this is called, or after onEndSession clears it, imports return false and deletes are
	 * skipped.
	 */
	public void setCouchBaseMng(CouchBaseManager couchBaseMng) {
		this.mCouchBaseMng = couchBaseMng;
		countTask = 0;
	}

	/**
	 * start import songdata into couchbase
	 */
	private boolean startImportSongData(SongObject mSongFileDownloaded) {
		// Returns false without doing anything when no CouchBaseManager is set, and also returns
		// false if any step throws. In both cases the caller keeps the pending event.
		try {
			if (mCouchBaseMng != null) {
				// check for an old file to delete
				String path = HanetFileManager.getFileOldDownloaded(mContext, mSongFileDownloaded);
				DBLog.d(TAG, "=========>old file path =" + path);
				// A non-empty path means an earlier download of this song exists. Both that file
				// and the song's old document are removed before the new document is added.
				if (!StringUtils.isEmptyString(path)) {// delete old file
					try {
						File oldFile = new File(path);
						oldFile.delete();
					} catch (Exception e) {
						e.printStackTrace();
					}

					// delete the old document of the song
					DBLog.d(TAG, "======>delete old document of song");
					mCouchBaseMng.deleteDocument(mSongFileDownloaded);
				}

				// The song document goes in first, then one document per singer.
				mCouchBaseMng.addDocument(mSongFileDownloaded, true);

				ArrayList<SingerObject> mListSingerObjects = mSongFileDownloaded.getSingerObjects();
				if (mListSingerObjects != null && mListSingerObjects.size() > 0) {
					for (SingerObject object : mListSingerObjects) {
						mCouchBaseMng.addDocument(object, true);
					}
				}
				SettingManager.setJustDownload(mContext, true);

				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public void registerFileChanger() {
		String ktvId = SettingManager.getKtvId(mContext);

		// Registers nothing when the KTV id or the sync folder is empty. startSession calls this
		// again on each run, so registration can still succeed later.
		if (!StringUtils.isEmptyString(ktvId) && !StringUtils.isEmptyString(HanetFileManager.getFolderAutoSyncSongData(mContext))) {
			// listen for file events broadcast by Syncthing
			if (mAutoSyncObserver == null) {
				try {
					mAutoSyncObserver = new AutoSyncFileReceiver();

					IntentFilter filter = new IntentFilter();
					filter.addAction("com.quanerix.syncthingandroid.service.SyncthingService.FILE_OBSERVER");

					// only the app's own folder watcher may report file events
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
						mContext.registerReceiver(mAutoSyncObserver, filter, Context.RECEIVER_NOT_EXPORTED);
					} else {
						mContext.registerReceiver(mAutoSyncObserver, filter, mContext.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * call this method when this object is no longer needed
	 */
	public void onEndSession() {
		// Clearing the CouchBaseManager first makes any event still being handled skip its
		// database work.
		mCouchBaseMng = null;
		mHandler.removeCallbacksAndMessages(null);
		if (mAutoSyncObserver != null) {
			try {
				mContext.unregisterReceiver(mAutoSyncObserver);
			} catch (Exception e) {
				e.printStackTrace();
			}
			mAutoSyncObserver = null;
		}
		// The singleton is cleared only if it still points to this instance. That way, ending an
		// old session from getInstance does not drop its newly created replacement.
		if (autoSyncManager == this) {
			autoSyncManager = null;
		}
		destroyThread();
		isRunning = false;
		isAllowCheckNextSong = false;
		try {
			// A null queue makes addFileEventObject ignore later events and makes the worker
			// return.
			if (listReceivedFile != null) {
				listReceivedFile.clear();
				listReceivedFile = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Two events count as duplicates when their paths match ignoring case and their event codes
	 * are equal. With (CREATE, "a.mp4") queued, adding (CREATE, "A.MP4") returns false, while
	 * adding (DELETE, "a.mp4") returns true. A clone is queued, not the caller's object. The
	 * return value is true only when something was queued.
	 */
	public boolean addFileEventObject(FileEventObject object, boolean isStartCheck) {
		boolean isCorrectEvent = false;
		if (object != null && listReceivedFile != null) {
			synchronized (listReceivedFile) {
				boolean isNewPath = true;
				if (listReceivedFile.size() > 0) {
					for (FileEventObject fileEvent : listReceivedFile) {
						if (fileEvent.getPath().equalsIgnoreCase(object.getPath()) && fileEvent.getEvent() == object.getEvent()) {
							isNewPath = false;
							break;
						}
					}
				}
				if (isNewPath) {
					listReceivedFile.offer(object.clone());
					isCorrectEvent = true;
					if (isStartCheck)
						startCheckSync();
				}
			}
		}
		return isCorrectEvent;
	}

	private void startCheckSync() {
		try {
			createNewThread();

			// there are new items has been added
			if (listReceivedFile != null) {
				synchronized (listReceivedFile) {
					// Wakes the worker if it is waiting on an empty queue.
					listReceivedFile.notifyAll();
				}
			}
			startThread();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The song is built from the event's file path. A create event is removed from the pending
	 * store only after a successful import. A delete event is removed only when the document could
	 * be deleted. When offline, or when no song could be built, the event leaves the queue but
	 * stays in the pending store, so a later session loads it again.
	 */
	private void createNewCheckTask() {
		try {
			if (fileEventObject != null) {
				if (ApplicationUtils.isOnline(mContext)) {
					int event = fileEventObject.getEvent();
					SongObject mSongFileDownloaded = HanetNetUtils.getSongFromFiles(mContext, fileEventObject.getPath(), false);
					if (mSongFileDownloaded != null) {
						if (event == FileObserver.CREATE || event == FileObserver.MOVED_TO) {
							if (startImportSongData(mSongFileDownloaded)) {
								mTotalMng.removeFileEventObjects(mContext, fileEventObject);
							}
							// countTask goes up even when the import failed.
							countTask++;

							goToNext();

						} else if (event == FileObserver.DELETE) {
							if (mCouchBaseMng != null) {
								// delete the document of the song
								mCouchBaseMng.deleteDocument(mSongFileDownloaded);
								mTotalMng.removeFileEventObjects(mContext, fileEventObject);
								countTask++;
							}
							goToNext();
						}
					} else {
						goToNext();

					}
				} else {
					goToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			goToNext();
		}

	}

	/**
	 * Re-enabling isAllowCheckNextSong lets the worker take the next event. For example, with
	 * totalTask 3, the third call brings currentTask to 3; the worker is then dropped and the next
	 * session is scheduled with the broadcast enabled.
	 */
	private void goToNext() {
		currentTask++;
		fileEventObject = null;
		isAllowCheckNextSong = true;
		DBLog.d(TAG, "=========>currentTask =" + currentTask + "===>totalTask=" + totalTask);
		if (currentTask >= totalTask) {
			destroyThread();
			startRefreshTime(true);
		}

	}

	private void sendBroadcast(int flag) {
		if (mContext != null) {
			Intent i = new Intent(mContext.getPackageName() + ".action.DOWNLOAD");
			i.putExtra("t", flag);
			mContext.sendBroadcast(i);
		}

	}

	/**
	 * handle the queued file events
	 */
	private class ActionDownloadThread extends Thread {

		@Override
		public void run() {
			try {
				// Only one event is in progress at a time: isAllowCheckNextSong is cleared here
				// and set again only by goToNext. The event is handled on this thread while it
				// holds the queue lock.
				while (isRunning) {
					if (listReceivedFile == null) {
						return;
					}
					int countActions;

					// wait until startCheckSync() notifies that new items were added
					if ((countActions = listReceivedFile.size()) == 0) {
						synchronized (listReceivedFile) {
							listReceivedFile.wait();
						}

					} else if (countActions > 0 && isAllowCheckNextSong) {
						isAllowCheckNextSong = false;
						synchronized (listReceivedFile) {
							if (!listReceivedFile.isEmpty()) {
								fileEventObject = listReceivedFile.poll();
								excuteNextTask();
							}
						}
					}
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * The event is the one just polled and kept in the shared fileEventObject field. goToNext
	 * clears that field.
	 */
	private void excuteNextTask() {
		try {
			if (fileEventObject != null) {
				createNewCheckTask();
			}
		} catch (Exception e) {
			e.printStackTrace();
			goToNext();
		}

	}

	/**
	 * receives the file events broadcast by Syncthing
	 */
	public class AutoSyncFileReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();
				String path;
				int event;
				// A missing "event" extra gives -1. After masking that matches none of CREATE,
				// MOVED_TO or DELETE, so the event is dropped.
				if (!StringUtils.isEmptyString(action) && action.equalsIgnoreCase("com.quanerix.syncthingandroid.service.SyncthingService.FILE_OBSERVER")) {
					event = intent.getIntExtra("event", -1);
					path = intent.getStringExtra("data");

					processEventFileObserver(event, path);
					
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	public boolean isRunning() {
		return isRunning;
	}

	/**
	 * Synchronized on the manager, so events arriving together are filtered one at a time.
	 */
	private synchronized void processEventFileObserver(int event, String path) {
		// Masking with ALL_EVENTS removes flag bits above the plain event codes, so the equality
		// checks below can match.
		event = event & FileObserver.ALL_EVENTS;

		if (event == 0 || event == FileObserver.ACCESS) {
			return;
		}

		try {
			// Paths starting with "." are ignored.
			if (StringUtils.isEmptyString(path) || path.startsWith(".")) {
				return;
			}
			
			if (!HanetFileManager.isCorrectVideoType(path)) {
				return;
			}

			if (event == FileObserver.CREATE || event == FileObserver.MOVED_TO || event == FileObserver.DELETE) {
				// The path is split on runs of slashes. Only the first segment that passes the
				// video-type check is recorded, so one event adds at most one entry.
				String[] datas = path.split("\\/+");
				if (datas != null && datas.length > 0) {
					for (String mNewFile : datas) {
						if (!StringUtils.isEmptyString(mNewFile)) {
							if (HanetFileManager.isCorrectVideoType(mNewFile)) {
								addFileEvent(event, mNewFile);

								break;
							}
						}
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void addFileEvent(final int event, final String path) {

		// The event is not queued here. It is saved through TotalDataManager on a background
		// executor, and startSession reads it back from getListEventObjects.
		DBExecutorSupplier.getInstance().forBackgroundTasks().execute(new Runnable() {

			@Override
			public void run() {

				try {
					FileEventObject fileEventObject = null;
					if (event == FileObserver.MOVED_TO || event == FileObserver.CREATE) {

						// MOVED_TO is stored as CREATE, so moved-in files are imported in the same
						// way as new ones.
						fileEventObject = new FileEventObject(FileObserver.CREATE, path);

					} else if (event == FileObserver.DELETE) {

						fileEventObject = new FileEventObject(FileObserver.DELETE, path);

					}

					if (fileEventObject != null) {
						TotalDataManager.getInstance().addFileEventObjects(mContext, fileEventObject);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

}
