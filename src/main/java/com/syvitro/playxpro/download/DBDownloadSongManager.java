/*
 * Runs an automatic song download cycle when the sync and master box settings are both on.
 * startSession works on the mDBSync thread: it either resumes the saved download list or asks the
 * server for update info, reconciles the page counters held in mOptionObject, and fetches a page
 * of newest songs. startAddToDownloadList imports files already on disk and queues the rest.
 * ActionDownloadThread takes one queued song at a time, gated by isAllowDownloadNextSong, and
 * goToNext reopens the gate. When a batch ends, the next page is fetched after a minute, and
 * failures restart the session after two or four minutes through mHandler. endSession stops all of
 * this and drops the singleton.
 */
package com.syvitro.playxpro.download;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.syvitro.executor.DBExecutorSupplier;
import com.syvitro.playxpro.constants.IHanetConstants;
import com.syvitro.playxpro.dataMng.CouchBaseManager;
import com.syvitro.playxpro.dataMng.HanetFileManager;
import com.syvitro.playxpro.dataMng.TotalDataManager;
import com.syvitro.playxpro.object.GetNewestSongObject;
import com.syvitro.playxpro.object.IndexDownLoadObject;
import com.syvitro.playxpro.object.OptionIndexObject;
import com.syvitro.playxpro.object.SingerObject;
import com.syvitro.playxpro.object.SongDownload;
import com.syvitro.playxpro.object.SongObject;
import com.syvitro.playxpro.object.UpdateObject;
import com.syvitro.playxpro.settings.SettingManager;
import com.syvitro.playxpro.webservice.HanetNetUtils;
import com.syvitro.task.IDBCallback;
import com.syvitro.utils.ApplicationUtils;
import com.syvitro.utils.DBLog;
import com.syvitro.utils.DBSynchonizationThread;
import com.syvitro.utils.StringUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class DBDownloadSongManager implements IHanetConstants, DBSynchonizationThread.OnDBSynchonizationListener {

	public final static String TAG = "DBDownloadSongManager";

	private Context mContext;

	/**
	 * Built lazily by getInstance and set back to null by endSession, so the next getInstance call
	 * builds a fresh manager with all flags and counters at their defaults.
	 */
	private static DBDownloadSongManager downloadManager;
	/**
	 * Also the monitor the worker thread waits on and startDownload notifies. addDownloadObject
	 * keeps song ids unique in it, ignoring case.
	 */
	private LinkedList<SongObject> downloadObjectQueue;

	private Handler mHandler;
	/**
	 * Created only while null and started only while still in the NEW state. destroyThreadDownload
	 * drops it, so the next startDownload builds a new thread.
	 */
	private ActionDownloadThread mActionDownloadThread;
	/**
	 * Kept so endSession can interrupt and cancel the download in progress.
	 */
	private DBDownloadTask mCurrentTaskDownload;

	/**
	 * Set by the worker thread when it polls the queue, and cleared by goToNext. The listener
	 * callbacks and the retry path read it for the song being worked on.
	 */
	private SongObject mCurrentDownloadObject;

	private TotalDataManager mTotalDataMng;

	/**
	 * Set only by endSession. It stops new download tasks, page fetches and one-minute schedules
	 * from starting after shutdown.
	 */
	private boolean isEndSession;
	private boolean isRunning;

	private CouchBaseManager mCouchBaseMng;

	/**
	 * Paging state read from and saved through mTotalDataMng: last update time, total pages and
	 * songs, the next page to fetch, and whether update checks are allowed.
	 */
	private OptionIndexObject mOptionObject;

	/**
	 * totalDownload counts songs queued in the current batch and currentDownload counts songs
	 * finished or skipped. checkDownloadNewSongs resets both. timeout counts immediate retries of
	 * the current song and is reset per song in excuteNextTask.
	 */
	private int currentDownload, totalDownload, timeout;

	/**
	 * Lets only one download run at a time: the worker clears it before taking a song, and
	 * goToNext sets it again.
	 */
	private boolean isAllowDownloadNextSong;

	/**
	 * Runs the queued IDBCallback objects through onExcute, which keeps network and database work
	 * in startSession, startCheckDownloadAgain and startGetNewestSongData off the caller's thread.
	 */
	private DBSynchonizationThread mDBSync;

	/**
	 * Not synchronized. After the first call the context and handler arguments are ignored until
	 * endSession clears the instance.
	 */
	public static DBDownloadSongManager getInstance(Context context,
													Handler mHandler) {
		if (downloadManager == null) {
			downloadManager = new DBDownloadSongManager(context, mHandler);
		}
		return downloadManager;
	}

	private DBDownloadSongManager(Context context, Handler mHandler) {
		mContext = context;
		this.mHandler = mHandler;
		downloadObjectQueue = new LinkedList<SongObject>();
		mDBSync = new DBSynchonizationThread(this, 3);
	}

	/**
	 * A Thread can be started only once, so the state check makes repeated calls harmless.
	 * isRunning is set before start so the run loop does not exit at once.
	 */
	private void startThreadDownload() {
		if (mActionDownloadThread.getState() == Thread.State.NEW) {
			DBLog.e(TAG, "StartThreadDownload  :  ");
			isRunning = true;
			isAllowDownloadNextSong = true;
			mActionDownloadThread.start();
		}
	}

	private void createNewThreadDownload() {
		try {
			if (mActionDownloadThread == null) {
				mActionDownloadThread = new ActionDownloadThread();
				// Priority 4 is one below Thread.NORM_PRIORITY, so downloading yields to
				// normal-priority threads.
				mActionDownloadThread.setPriority(4);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void destroyThreadDownload() {
		try {
			if (mActionDownloadThread != null) {
				// Interrupting wakes the worker out of wait(), and the InterruptedException ends
				// its run method. isRunning is left as is.
				mActionDownloadThread.interrupt();
				mActionDownloadThread = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void startSession() {
		boolean isAutoSync = SettingManager.getAllowSync(mContext);
		boolean isMasterBox = SettingManager.getMasterBox(mContext);
		mTotalDataMng = TotalDataManager.getInstance();

		DBLog.e(TAG, "startSession: isMasterBox :" + isMasterBox
				+ "isAutoSync: " + isAutoSync);
		if (isAutoSync && isMasterBox) {
			// Returns without scheduling anything, so a full storage stops the cycle until
			// startSession is called again.
			if (mTotalDataMng.isStorageFull(mContext)) {
				return;
			}

			if (ApplicationUtils.isOnline(mContext)) {
				mDBSync.queueObject(new IDBCallback() {

					@Override
					public void onAction() {
						/**
						 * Check download from database
						 */
						ArrayList<SongObject> listDownload = mTotalDataMng
								.getListDownloadObjects();
						// Unfinished downloads saved earlier take priority over asking the server.
						// A shallow clone is passed, so the loop iterates a list separate from the
						// one returned.
						if (listDownload != null && listDownload.size() > 0) {
							DBLog.e(TAG, "listDownload: " + listDownload.size());
							startAddToDownloadList(
									(ArrayList<SongObject>) listDownload
											.clone(), true);
						} else {
							/**
							 * Get PageIndex update from database
							 */
							mOptionObject = mTotalDataMng.getOptionObject();

							/**
							 * Get Updateobject
							 */
							UpdateObject object = HanetNetUtils
									.getUpdateInfo();
							if (object != null) {
								long lastDate = object.getLastUpdate();
								if (lastDate > 0 && mOptionObject != null) {
									long lastDateOld = mOptionObject
											.getLastUpdateTime();
									// True whenever the server's last update time differs from the
									// stored one. For example, stored 100 against server 120 gives
									// true.
									boolean passTime = (lastDateOld == lastDate) ? false
											: true;
									int pageUpdate = mOptionObject
											.getPageUpdate();

									boolean changePage = false;
									boolean changeTotalSong = false;
									boolean specialCase = false;

									int lastPage = 0;
									int lastSong = 0;

									GetNewestSongObject newestSongObject = HanetNetUtils
											.getPageTotalNewestSongOf(mContext,
													lastDate, 10);
									if (newestSongObject != null) {
										lastPage = newestSongObject
												.getTotalPage();
										lastSong = newestSongObject
												.getTotalSong();

										// A negative page count from the server is treated as no
										// pages and no songs.
										if (lastPage < 0) {
											lastPage = 0;
											lastSong = 0;
										}

										int pageOld = mOptionObject
												.getTotalPage();
										int lastSongOld = mOptionObject
												.getTotalSong();

										// Example with the same update time: stored totalPage 5
										// and totalSong 48 against server 6 and 55 gives
										// changePage and changeTotalSong. The branch below then
										// sets totalPage and pageUpdate to 6, keeps the time, and
										// sets totalSong to 55.
										if (pageOld != lastPage) {
											changePage = true;
										}

										// Fewer pages than before also overwrites the stored
										// update time, even when passTime is false.
										if (lastPage < pageOld) {
											specialCase = true;
										}

										if (lastSong > lastSongOld) {
											changeTotalSong = true;
										}
									}

									/**
									 * Refresh data
									 */
									checkOldVersion(mOptionObject, pageUpdate);

									if (passTime) {
										mOptionObject
												.setLastUpdateTime(lastDate);
										mOptionObject.setTotalPage(lastPage);
										mOptionObject.setPageUpdate(lastPage);
									} else {
										if (specialCase) {
											mOptionObject
													.setLastUpdateTime(lastDate);
											mOptionObject.setTotalPage(lastPage);
											mOptionObject
													.setPageUpdate(lastPage);
										} else if (changePage
												|| changeTotalSong) {
											/**
											 * Reset page index
											 */
											mOptionObject.setTotalPage(lastPage);
											mOptionObject
													.setPageUpdate(lastPage);
										}
									}
									// When newestSongObject was null, lastSong is still 0, so the
									// stored song total is reset to 0.
									mOptionObject.setTotalSong(lastSong);
									mTotalDataMng
											.saveOptionObjects(mContext);
								}
							}

							// Only a known update time allows fetching a page right away on this
							// thread. Otherwise the session restarts in two minutes.
							if (mOptionObject.getLastUpdateTime() > 0) {
								startGetNewestSongDataWithoutThread();
							} else {
								startCheckTimeOut();
							}
						}
					}
				});
			} else {
				startCheckTimeOut();
			}
		}
	}

	/**
	 * Sorts songs into already downloaded, which are imported and removed from the saved list, and
	 * missing, which are queued. isHasDownload marks a change that needs the saved download list
	 * written back. An empty or null list waits four minutes through startCheckRefresh.
	 */
	private void startAddToDownloadList(
			final ArrayList<SongObject> listSongs, final boolean isFromDatabase) {
		boolean isHasDownload = false;
		if ((listSongs != null && listSongs.size() > 0)) {
			DBLog.e(TAG, "listSongs : " + listSongs.size());
			for (SongObject object : listSongs) {
				boolean movedFile = HanetFileManager.isFileDownloaded(
						mContext, object);
				boolean isOldFileExisted = HanetFileManager
						.isFileDownloadedOnOldDb(mContext, object);
				DBLog.e(TAG, "movedFile:" + movedFile + " isOldFileExisted:"
						+ isOldFileExisted);
				// A file found only in the old location is imported with auto import turned off.
				if (!movedFile && isOldFileExisted) {
					object.setAutoImport(false);
				}

				if (movedFile || isOldFileExisted) {
					// The flag passed is true in this branch because one of the two checks
					// succeeded.
					if (downloadDone(object, movedFile | isOldFileExisted)) {
						isHasDownload = true;
					}
					continue;
				} else {
					final String md5 = object.getMd5();
					final String nameFile = object.getFileDownload();
					if (StringUtils.isEmptyString(md5)
							|| StringUtils.isEmptyString(nameFile)) {
						// Songs without an md5 or file name cannot be fetched and are skipped
						// without being counted.
						continue;
					}

					//check old file and delete it
					String fileOld = HanetFileManager.getFileOldDownloaded(
                            mContext, object);
					if (!StringUtils.isEmptyString(fileOld)) {
						try {
							File file = new File(fileOld);
							file.delete();
						} catch (Exception e) {
							e.printStackTrace();
						}
						// A leftover file from the old location is deleted together with its
						// CouchBase document before the song is queued again.
						mCouchBaseMng.deleteDocument(object);
					}

					int numberError = object.getNumberError();
					// Songs from the server are queued only with no recorded errors. Songs from
					// the saved list are queued whatever their error count.
					if (numberError == 0
							|| (isFromDatabase && (numberError > 0))) {
						// A song counts toward the batch only if mTotalDataMng accepts it and its
						// id is not already in the queue.
						if (mTotalDataMng.addSongToDownload(object)) {
							if (addDownloadObject(object)) {
								if (!isFromDatabase) {
									isHasDownload = true;
								}
								totalDownload++;
							}
						}
					}

				}
			}

			if (isHasDownload) {
				/**
				 * Save download data
				 */
				mTotalDataMng.saveDownloadsObjects(mContext);
			}

			DBLog.e(TAG, "totalDownload: " + totalDownload);
			// Anything queued wakes the worker. Otherwise the next page is checked at once through
			// checkDownloadNewSongs.
			if (totalDownload > 0) {
				startDownload();
				return;
			}
			/**
			 * Check again list download
			 */
			checkDownloadNewSongs();
			return;
		}

		startCheckRefresh();
	}

	public void setCouchBaseMng(CouchBaseManager mCouchBaseMng) {
		this.mCouchBaseMng = mCouchBaseMng;
	}

	/**
	 * Returns whether mTotalDataMng reported removing the song from the saved list, and false if
	 * anything threw.
	 */
	private boolean downloadDone(final SongObject mObject, final boolean isDownloaded) {
		try {
			DBLog.e(TAG, "donwloadDone:");
			startImportSongData(mObject, isDownloaded);
			return mTotalDataMng.removeDownloadSongs(mContext,
					mObject.getId(), false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Adds the song and each of its singers as CouchBase documents and flags that a download just
	 * happened. With mCouchBaseMng null, as after endSession, only the online getSongFromFiles
	 * call still runs.
	 */
	public void startImportSongData(final SongObject object, final boolean isServer) {
		try {
			if (mCouchBaseMng != null) {
				mCouchBaseMng.addDocument(object, true);
				ArrayList<SingerObject> listSingers = object
						.getSingerObjects();
				if (listSingers != null && listSingers.size() > 0) {
					for (SingerObject singerObject : listSingers) {
						mCouchBaseMng.addDocument(singerObject, true);
					}
				}
				SettingManager.setJustDownload(mContext, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (ApplicationUtils.isOnline(mContext)) {
			HanetNetUtils.getSongFromFiles(mContext,
					object.getSongFileData(), isServer);
		}
	}

	private void startCheckTimeOut() {
		// Runs on the main-thread executor and clears every pending callback on mHandler, so only
		// one restart is ever waiting. 120000 ms restarts the session after two minutes.
		DBExecutorSupplier.getInstance().forMainThreadTasks()
				.execute(new Runnable() {
					public void run() {
						mHandler.removeCallbacksAndMessages(null);
						mHandler.postDelayed(new Runnable() {
							public void run() {
								startSession();
							}
						}, 120000L);
					}
				});
	}

	/**
	 * When online, waits 240000 ms (four minutes), turns update checking back on, then restarts
	 * the session. When offline, it uses the two-minute timeout instead.
	 */
	private void startCheckRefresh() {
		if (!ApplicationUtils.isOnline(mContext)) {
			startCheckTimeOut();
		} else {
			DBExecutorSupplier.getInstance().forMainThreadTasks()
					.execute(new Runnable() {
						public void run() {
							mHandler.removeCallbacksAndMessages(null);
							mHandler.postDelayed(new Runnable() {
								public void run() {
									if (mOptionObject != null) {
										mOptionObject.setAllowCheckUpdate(true);
									}
									startSession();
								}
							}, 240000L);
						}
					});
		}
	}

	/**
	 * The running task is cancelled before the worker and sync threads are stopped, so no callback
	 * starts another download, and no pending timer restarts the session. The singleton is dropped
	 * last.
	 */
	public void endSession() {
		mHandler.removeCallbacksAndMessages(null);
		try {
			if (mCurrentTaskDownload != null) {
				mCurrentTaskDownload.setInterrupt(true);
				mCurrentTaskDownload.cancel(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		destroyThreadDownload();

		if (mDBSync != null) {
			mDBSync.onDestroy();
			mDBSync = null;
		}

		mCouchBaseMng = null;

		isEndSession = true;
		isRunning = false;
		isAllowDownloadNextSong = false;

		try {
			// Cleared under the same lock the worker uses for polling.
			synchronized (downloadObjectQueue) {
				downloadObjectQueue.clear();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		downloadManager = null;
	}

	/**
	 * Scans the queue linearly under its lock. For example, with "ab12" queued, adding "AB12"
	 * returns false. Returns true only when the song was offered, and false for null.
	 */
	public boolean addDownloadObject(SongObject mObject) {
		if (mObject != null) {
			boolean canAdd = true;
			synchronized (downloadObjectQueue) {
				if (downloadObjectQueue.size() > 0) {
					Iterator<SongObject> iterator = downloadObjectQueue
							.iterator();
					while (iterator.hasNext()) {
						SongObject songObject = iterator.next();
						if (songObject.getId().equalsIgnoreCase(
								mObject.getId())) {
							canAdd = false;
							break;
						}
					}
				}
				if (canAdd) {
					downloadObjectQueue.offer(mObject);
					return true;
				}
			}
		}
		return false;
	}

	private void startDownload() {
		try {
			createNewThreadDownload();

			if (downloadObjectQueue != null) {
				synchronized (downloadObjectQueue) {
					// Wakes a worker blocked in wait() on an empty queue. A newly created thread
					// is then started by startThreadDownload.
					downloadObjectQueue.notifyAll();
				}
			}

			startThreadDownload();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs for mCurrentDownloadObject: asks the server for a link, then builds and runs a
	 * DBDownloadTask whose listener moves on to the next song. An empty link or any exception
	 * skips the song and restarts the session in two minutes. Being offline only skips it.
	 */
	private void createNewDownloadTask() {
        if (mCurrentDownloadObject != null && !isEndSession){
        	if(ApplicationUtils.isOnline(mContext)){
        		String url = "";
        		
        		String rootDownload = HanetFileManager.getTempDownloadDir(mContext);
        		String nameFile = mCurrentDownloadObject.getFileDownload();
        		        		
                // A full storage skips the song without retrying.
                if (mTotalDataMng.isStorageFull(mContext)) {
                	goToNext();
                	return;
                }
                try {
                    SongDownload songDownload = HanetNetUtils.getLinkDownLoadSong(nameFile, ApplicationUtils.getSerialNumber(), SettingManager.getKtvId(mContext));
					if (!StringUtils.isEmptyString(songDownload.getUrl())) {
						url = songDownload.getUrl();
		            	DBLog.d(TAG, "========> url = " + url +"===>FullName = " + mCurrentDownloadObject.getFullName());
		                DBLog.d(TAG, "===>rootDownload = " + rootDownload);
		                DBLog.d(TAG, "===>nameFile = " + nameFile);
		                if (!StringUtils.isEmptyString(url) && !StringUtils.isEmptyString(rootDownload) && !StringUtils.isEmptyString(nameFile)) {
		                    try {
		                        mCurrentTaskDownload = new DBDownloadTask(mContext, url, rootDownload,
		                        		nameFile, new DBDownloadListener() {
		                        	int mTypeDownload;
		        					@Override
		        					public void preFinishDownload(DBDownloadTask task) {
		        						boolean isDownloadDone = HanetFileManager
		        								.isFileDownloaded(
		        										mContext,
		        										mCurrentDownloadObject);
		        						DBLog.d(TAG, "==============>preFinishDownload=" + isDownloadDone);
		        						if (isDownloadDone) {
	        								mTotalDataMng.removeDownloadSongs(mContext, mCurrentDownloadObject.getId(), true);
	        								startImportSongData(mCurrentDownloadObject, false);
		        							mTypeDownload = 82;
		        						}else{
		        							mTypeDownload = 83;
		        						}
		        					}
		        					
		        					@Override
		        					public void preDownload(DBDownloadTask task) {
		        						
		        					}
		        					@Override
		        					public void finishDownload(DBDownloadTask task) {
		        						DBLog.d(TAG, "==============>mTypeDownload=" + mTypeDownload);
		        						HanetNetUtils.finishsongdown(nameFile, ApplicationUtils.getSerialNumber(), SettingManager.getKtvId(mContext));
		        						goToNext();
		        					}

		        					@Override
		        					public void updateProcess(DBDownloadTask task) {
		        					}

		        					@Override
		        					public void errorDownload(DBDownloadTask task, Throwable msg) {
		        						DBLog.e(TAG, "ErrorDownload : " + msg.getMessage());
		        						startCheckDownloadAgain();
		        					}
		                        });
		                    } catch (MalformedURLException e) {
		                        e.printStackTrace();
		                        DBLog.e(TAG, "ErrorDownload trycached: " + e.getMessage());
		                        startCheckDownloadAgain();
		                        return;
		                    }
		                    // The return below skips the retry call that follows.
		                    mCurrentTaskDownload.executeNoInThread();
		                    return;
		                }
		                // Reached when the URL, the temp directory or the file name is empty.
		                startCheckDownloadAgain();
					}else{
						/**
						 * Dua vao may cho sync
						 */
						goToNext();
						startCheckTimeOut();
					}
				} catch (Exception e) {
					goToNext();
					startCheckTimeOut();
				}
        	} else {
        		goToNext();
        	}
        }
	}

	private void sendBroadcast(int type){
		if (mContext != null) {
            // The action is the app's package name plus ".action.DOWNLOAD", with the type under
            // the extra key "t".
            Intent intent = new Intent(mContext.getPackageName() + ".action.DOWNLOAD");
            intent.putExtra("t", type);
            mContext.sendBroadcast(intent);
        }
	}
	
	@SuppressWarnings("deprecation")
	private void excuteNextTask() {
		try {
			if (mCurrentDownloadObject != null) {
				// Each new song starts with a clean retry count.
				timeout = 0;
				createNewDownloadTask();
			}
		} catch (Exception e) {
			e.printStackTrace();
			goToNext();
		}
	}
	
	/**
	 * Counts the song as handled whether it succeeded or failed, and reopens the worker gate. With
	 * totalDownload 3, the third call makes currentDownload 3, which broadcasts and checks for new
	 * songs.
	 */
	private void goToNext(){
		currentDownload++;
		mCurrentDownloadObject = null;
		isAllowDownloadNextSong = true;
		
		DBLog.d(TAG, "=========>currentDownload ="+currentDownload +"===>totalDownload=" + totalDownload);
		if (currentDownload >= totalDownload) {
			sendBroadcast(82);
			checkDownloadNewSongs();
		}
	}
	
	/**
	 * Retries at once while timeout stays at 5 or below. Counting the first try, that is six
	 * attempts, since timeout reaches 6 on the sixth failure. Then, on the sync thread, the song's
	 * error count is raised. Above 5 the song is dropped from the saved list, otherwise the new
	 * count is saved. Offline skips the song directly.
	 */
	private void startCheckDownloadAgain(){
		if (ApplicationUtils.isOnline(mContext)) {
			timeout++;
			if (timeout <= 5) {
				createNewDownloadTask();
			}else{
				mDBSync.queueObject(new IDBCallback() {
					@Override
					public void onAction() {
						int nubmerError = mCurrentDownloadObject.getNumberError();
						nubmerError++;
						if (nubmerError > 5) {
							mTotalDataMng.removeDownloadSongs(mContext, mCurrentDownloadObject.getId(), true);
						}else{
							mCurrentDownloadObject.setNumberError(nubmerError);
							mTotalDataMng.saveDownloadsObjects(mContext);
						}
						goToNext();
					}
				});
			}
		}else{
			goToNext();
		}
	}
	
	/**
	 * Starts a new batch by resetting both counters. With update checks disabled, it stops the
	 * worker and waits four minutes. Otherwise it fetches the next page after 60000 ms (one
	 * minute). Being offline stops the worker and waits two minutes.
	 */
	private void checkDownloadNewSongs(){
		mOptionObject = mTotalDataMng.getOptionObject();
		if (mOptionObject != null) {
			currentDownload = 0;
			totalDownload = 0;
			DBLog.d(TAG, "=========>go to page =" + mOptionObject.getPageUpdate() + "==>isAllowCheckUpdate="+mOptionObject.isAllowCheckUpdate());
			if (!mOptionObject.isAllowCheckUpdate()) {
				destroyThreadDownload();
				startCheckRefresh();
			}else{
				boolean isAutoSync = SettingManager.getAllowSync(mContext);
				boolean isMasterBox = SettingManager.getMasterBox(mContext);
				if (isAutoSync && isMasterBox) {
					if (ApplicationUtils.isOnline(mContext)) {
						if (!isEndSession) {
							DBExecutorSupplier.getInstance()
									.forMainThreadTasks()
									.execute(new Runnable() {
										public void run() {
											// Unlike the timeout methods, this post does not clear
											// pending callbacks first.
											mHandler.postDelayed(
													new Runnable() {
														public void run() {
															startGetNewestSongData();
														}
													},
													60000L);

										}
									});
						}
					}else{
						destroyThreadDownload();
						startCheckTimeOut();
					}
				}
			}
		}
	}
	
	/**
	 * Moves the page fetch onto the sync thread. Once endSession has nulled mDBSync, nothing is
	 * queued.
	 */
	private void startGetNewestSongData(){
		try {
			if (mDBSync != null) {
				mDBSync.queueObject(new IDBCallback() {
					@Override
					public void onAction() {
						if (ApplicationUtils.isOnline(mContext)) {
							startGetNewestSongDataWithoutThread();
						}else{
							destroyThreadDownload();
							startCheckTimeOut();
						}
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches page pageUpdate of songs newer than the stored update time, using the caller's
	 * thread. Pages are walked downward: pageUpdate 3 fetches page 3 and sets 2, then 2 and sets
	 * 1, then it stays at 1.
	 */
	private void startGetNewestSongDataWithoutThread() {
		DBLog.d(TAG, "=========> isEndSession = " + isEndSession
				+ " ===> isAllowCheckUpdate = "
				+ mOptionObject.isAllowCheckUpdate());
		if (!isEndSession) {
			if (mOptionObject.isAllowCheckUpdate()) {
				long lastDate = mOptionObject.getLastUpdateTime();

				GetNewestSongObject newestSongObject = HanetNetUtils
						.getListDownloadSong(mContext, lastDate,
								mOptionObject.getPageUpdate(), 10);

				if (newestSongObject != null) {
					int lastSong = newestSongObject.getTotalSong();
					int lastPage = newestSongObject.getTotalPage();
					DBLog.d(TAG, "=========> totalPage = " + lastPage
							+ " ===> pageIndex = "
							+ newestSongObject.getPageIndex());
					ArrayList<SongObject> listSongs = newestSongObject
							.getListSongObjects();

					if (listSongs != null) {
						if (listSongs.size() > 0) {
							if (lastPage > 0) {
								if (mOptionObject.getPageUpdate() > 1) {
									mOptionObject.setPageUpdate(mOptionObject
											.getPageUpdate() - 1);
								} else {
									mOptionObject.setPageUpdate(1);
								}
								/**
								 * Save option into database
								 */
								mTotalDataMng.saveOptionObjects(mContext);
							} else {
								// An empty page or a zero page count stops update checks. The
								// empty list then leads to startCheckRefresh, which turns checks
								// back on after four minutes.
								mOptionObject.setAllowCheckUpdate(false);
							}
						} else {
							mOptionObject.setAllowCheckUpdate(false);
						}

						startAddToDownloadList(listSongs, false);
					} else {
						// A null list with pages reported disables checks and waits four minutes.
						// With no pages reported, nothing is scheduled here.
						if (newestSongObject.getTotalPage() > 0) {
							mOptionObject.setAllowCheckUpdate(false);
							destroyThreadDownload();
							startCheckRefresh();
						}
					}
					// Runs after the page was handed to startAddToDownloadList, so it can override
					// the page index set above. For example, totalPageOld 4 against lastPage 5
					// resets totalPage and pageUpdate to 5.
					if (lastPage > 0) {
						int pageOld = mOptionObject.getPageUpdate();
						int totalPageOld = mOptionObject.getTotalPage();
						int totalSongsOld = mOptionObject.getTotalSong();

						checkOldVersion(mOptionObject, pageOld);

						if (totalPageOld != lastPage) {
							if (lastPage < totalPageOld) {
								mOptionObject.setLastUpdateTime(lastDate);
							}

							/**
							 * Reset page index
							 */
							mOptionObject.setTotalPage(lastPage);
							mOptionObject.setPageUpdate(lastPage);
						} else {
							if (lastSong > totalSongsOld) {
								mOptionObject.setTotalPage(lastPage);
								mOptionObject.setPageUpdate(lastPage);
							}
						}
						mOptionObject.setTotalSong(lastSong);
						mTotalDataMng.saveOptionObjects(mContext);
					}
				} else {
					// the page request failed: the session is tried again in 2 minutes
					startCheckTimeOut();
				}
			}
		}
	}

	private void startDownloadCurrentSong() {
		if (mCurrentDownloadObject != null) {
			if (ApplicationUtils.isOnline(mContext)) {
				createNewDownloadTask();
			} else {
				goToNext();
			}
		}
	}

	@Override
	public void onExcute(Object object) {
		if (object != null && object instanceof IDBCallback) {
			((IDBCallback)object).onAction();
		}
	}

	public boolean isRunning() {
		return this.isRunning;
	}
	
	/**
	 * Loops while isRunning. On an empty queue it waits for notifyAll, and otherwise it takes the
	 * head only when the gate is open. The whole download step runs inside excuteNextTask while
	 * the queue lock is held.
	 */
	private class ActionDownloadThread extends Thread {
		@Override
		public void run() {
			try {
				while (isRunning) {
					int size = 0;
					if (downloadObjectQueue != null) {
						// The size is read without the lock, so the poll below checks isEmpty
						// again under the lock.
						size = downloadObjectQueue.size();
					}

					if (size == 0) {
						synchronized (downloadObjectQueue) {
							downloadObjectQueue.wait();
						}
					} else {
						if (size > 0 && isAllowDownloadNextSong) {
							isAllowDownloadNextSong = false;
							synchronized (downloadObjectQueue) {
								if( !downloadObjectQueue.isEmpty()){
									mCurrentDownloadObject = downloadObjectQueue
											.poll();
									excuteNextTask();
								}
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
	 * Makes sure the option object has at least one index entry. A null list is replaced by a new
	 * one, and an empty list gets an entry built from currentPage and 1.
	 */
	private void checkOldVersion(OptionIndexObject optionObject, int currentPage){
		try {
			List<IndexDownLoadObject> listIndexs = optionObject.getListIndex();
			if (listIndexs != null) {
				if (listIndexs.size() <= 0) {
					listIndexs.add(new IndexDownLoadObject(currentPage, 1));
				}
			}else{
				listIndexs = new ArrayList<IndexDownLoadObject>();
				listIndexs.add(new IndexDownLoadObject(currentPage, 1));
				optionObject.setListIndex(listIndexs);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
