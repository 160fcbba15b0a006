package com.dorremex.multimediaplayer;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.dorremex.multimediaplayer.adapters.AdapterFileList;
import com.dorremex.multimediaplayer.adapters.AdapterFileProperties;
import com.dorremex.multimediaplayer.adapters.AdapterPlayback;
import com.dorremex.multimediaplayer.helpers.AsyncTaskManager;
import com.dorremex.multimediaplayer.helpers.BillingManager;
import com.dorremex.multimediaplayer.helpers.DatabaseHandler;
import com.dorremex.multimediaplayer.helpers.FileManager;
import com.dorremex.multimediaplayer.helpers.LabelsManager;
import com.dorremex.multimediaplayer.helpers.NotificationsManager;
import com.dorremex.multimediaplayer.helpers.SettingsManager;
import com.dorremex.multimediaplayer.helpers.SimpleAlertersManager;
import com.dorremex.multimediaplayer.library.Interfaces;
import com.dorremex.multimediaplayer.library.Res;
import com.dorremex.multimediaplayer.objects.ObjectCache;
import com.dorremex.multimediaplayer.objects.ObjectDeviceScreen;
import com.dorremex.multimediaplayer.objects.ObjectFile;
import com.dorremex.multimediaplayer.objects.ObjectFileProperties;
import com.dorremex.multimediaplayer.objects.ObjectPlayback;
import com.dorremex.multimediaplayer.objects.ObjectQueue;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityMain extends AppCompatActivity implements Interfaces.ViewControls, Interfaces.SwitchViewListener, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

	private SlidingUpPanelLayout slidingUpPanelLayout;
	private RecyclerView recyclerView;
	private TextView tvNoFiles;
	private TextView tvPanelFooter;
	private SwipeRefreshLayout swipeRefreshLayout;
	private TabLayout tabLayout;
	private LinearLayout llMassActions;

	private DatabaseHandler db = null;
	private SettingsManager settingsManager = null;
	private SimpleAlertersManager simpleAlertersManager = null;
	private NotificationsManager notificationsManager = null;
	private BillingManager billingManager = null;
	private LabelsManager labelsManager = null;
	private FileManager fileManager = null;
	private ObjectDeviceScreen deviceScreen = null;
	private int maxScreens = -1;
	private LinearLayout llAddNewFile;
	private Button bAppendURL;
	private boolean isSelectingMultiple = false;

	private AdapterPlayback adapterPlayback = null;
	private AdapterFileList adapterFiles = null;
	private List<ObjectPlayback> arraylistPlayback = null;
	private List<ObjectPlayback> arraylistPlaybackFullscreen = null;
	private List<Object> fileList = null;
	private List<ObjectFile> arraylistFiles = null;
	private int currentMediaTypeLoaded = 10;

	private boolean isFullscreen = false;
	private boolean isDeepSearch = false;
	private boolean isFolderListing = false;
	private int focusedItemPosition = -1;
	private int focusedItemAction = -1;

	private int currentDisplayType = 0;

	private List<ObjectQueue> arraylistQueue = null;

	/**
	 * Rebuilds the file list for one folder. If the cursor is null, the list stays empty after the
	 * reset, but folder-listing mode is still on.
	 */
	private void listFolder (String path) {
		swipeRefreshLayout.setRefreshing(false);
		resetFiles(currentMediaTypeLoaded);
		isFolderListing = true;
		fileManager.setPath(path);
		fileManager.initCursor(currentMediaTypeLoaded);
		Cursor cursor = fileManager.getCursor();
		if (cursor == null) {
			Res.logger("cursor is null for listFolder " + path);
		} else {
			// The first entry is the folder itself, marked to go back when acted on.
			ObjectFile root = new ObjectFile(path, currentMediaTypeLoaded);
			root.setIsFolder();
			root.setGoBackOnAction();
			arraylistFiles.add(root);
			while (cursor.moveToNext()) {
				String filePath = cursor.getString(cursor.getColumnIndex(fileManager.getColData()));
				// The cursor can return files from deeper folders, so only direct children of the
				// path are kept.
				if (path.equals(FileManager.getFolderPath(filePath))) {
					appendFile(cursor, currentMediaTypeLoaded, 0);
				}
			}
			sortFiles(settingsManager.getSettingsSortBy());
			// fileList is refilled from the sorted files before ads are inserted, so ad entries
			// exist only in fileList and never in arraylistFiles.
			fileList.clear();
			fileList.addAll(arraylistFiles);
			adsPopulate();
			if (currentDisplayType == 1) {
				adsBannerListener();
			}
			setFilesAdapter();
		}
	}

	private void setErrorIcon (int drawable) {
		tvNoFiles.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(drawable), null, null);
	}

	private void setSlidingPanelState (SlidingUpPanelLayout.PanelState state) {
		slidingUpPanelLayout.setPanelState(state);
	}

	private void expandSlidingPanel () {
		setSlidingPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
	}

	private void collapseSlidingPanel () {
		setSlidingPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
	}

	/**
	 * Writes the count into the selected tab's custom view. Tabs without a tvDetails view are
	 * skipped, and a NullPointerException is only logged.
	 */
	private void countFilesFound (int value) {
		try {
			TabLayout.Tab t = tabLayout.getTabAt(tabLayout.getSelectedTabPosition());
			if (t != null && t.getCustomView() != null) {
				View v = t.getCustomView();
				if (v.findViewById(R.id.tvDetails) != null) {
					final TextView tv = (TextView) v.findViewById(R.id.tvDetails);
					tv.setText(String.valueOf(value));
				}
			}
		} catch (NullPointerException e) {
			Res.logger("set badge npe " + e.toString());
		}
	}

	private void updateFooter () {
		String footer = labelsManager.getLabelFromRes(R.string.label_panel_playback);
		if (isSelectingMultiple) {
			footer = labelsManager.getLabelFromRes(R.string.label_panel_playback_multiple);
		}
		// When any screen is open, the screen-count label replaces both the single and the
		// multi-select footer text.
		if (arraylistPlayback != null && arraylistPlayback.size() > 0) {
			int size = arraylistPlayback.size();
			footer = labelsManager.replaceLabelNumber(R.string.label_playback_info, size);
			showMassActions();
		} else {
			hideMassActions();
			// The URL button is hidden only when no screen remains. Showing it is handled
			// elsewhere.
			bAppendURL.setVisibility(View.GONE);
		}
		tvPanelFooter.setText(footer);
	}

	private void showMassActions () {
		// Mass actions appear only if enabled in settings, but they are always hidden when the
		// playback list is empty.
		if (settingsManager.getMassControlsEnable()) {
			llMassActions.setVisibility(View.VISIBLE);
		}
	}

	private void hideMassActions () {
		llMassActions.setVisibility(View.GONE);
	}

	/**
	 * Opens a file in a new playback screen, or, when a screen is focused, replaces or queues it
	 * there. Every limit, blacklist or missing-file check that fails shows a message and returns
	 * before any playback list is touched.
	 */
	private void loadMedia (final ObjectFile objectFile) {
		// without the required purchase, at most 4 screens can be open
		if (arraylistPlayback != null && !billingManager.hasMinToEnableFeatures() && arraylistPlayback.size() + 1 > 4) {
			simpleAlertersManager.showSnack(R.string.info_screens_limit_reached);
		} else {
			// The user-set limit is checked only when screens already exist, so the first screen
			// always opens even if maxScreens is below 1.
			if (settingsManager.getPlaybackScreensLimit()) {
				if (arraylistPlayback != null) {
					int size = arraylistPlayback.size();
					if (size > 0) {
						if (size + 1 > maxScreens) {
							simpleAlertersManager.showSnack(R.string.info_screens_limit_reached);
							return;
						}
					}
				}
			}
			Res.hideSoftKeyboard(ActivityMain.this);
			String path = objectFile.getPath();
			int type = objectFile.getType();
			boolean isFromWeb = objectFile.isFromWeb();
			if (!isFromWeb) {
				if (inBlacklist(path, type)) {
					simpleAlertersManager.showSnack(labelsManager.replaceLabel(R.string.err_blacklist_in, path));
					return;
				}
				File f = new File(path);
				if (!f.exists()) {
					removeOnNotFound(path, type);
					simpleAlertersManager.showSnack(labelsManager.replaceLabel(R.string.err_file_not_exist, path));
					return;
				}
				if (f.isDirectory()) {
					return;
				}
				if (type == -1) {
					simpleAlertersManager.showToast(R.string.err_file_invalid_ext);
					return;
				}
			}
			// A null list means no screen has been opened yet. The "add new file" hint is hidden
			// once, when the list is first created.
			if (arraylistPlayback == null) {
				llAddNewFile.setVisibility(View.GONE);
				arraylistPlayback = new ArrayList<>();
			}
			// A focusedItemPosition of -1 means no screen is focused, so a new screen is appended.
			// Otherwise focusedItemAction decides what happens, and actions other than 55 and 70
			// do nothing.
			if (focusedItemPosition == -1) {
				final ObjectPlayback p = new ObjectPlayback();
				// The new number is the last screen's number plus one, not the list size. For
				// example, if screens 0 and 2 remain, the next one is 3, so numbers can have gaps
				// and are never reused while later screens exist.
				int screenNumber = 0;
				if (arraylistPlayback != null && arraylistPlayback.size() > 0) {
					screenNumber = arraylistPlayback.get(arraylistPlayback.size() - 1).getFile().getScreenNumber() + 1;
				}
				objectFile.setScreenNumber(screenNumber);
				p.setFile(objectFile);
				// Progress saved in the file's own vars takes precedence. The database is read
				// only when vars is null, so vars without a "progress" key leave the progress
				// unset.
				if (settingsManager.getPlaybackRememberProgress()) {
					try {
						JSONObject j = objectFile.getVars();
						if (j != null) {
							if (j.has("progress")) {
								int progress = j.getInt("progress");
								p.setProgress(progress);
							}
						} else {
							setProgressFromDB(p);
						}
					} catch (JSONException e) {
						Res.logger("decode file vars ex " + e.toString());
					}
				}
				p.setAudioManager(settingsManager.getPlaybackPlayMuted());
				p.getAudioManager().setVolume(settingsManager.getPlaybackVolume());
				arraylistPlayback.add(p);
				if (isFromWeb) {
					// history type for web media
					type = 30;
				}
				// Web media are recorded in history under type 30. The file object keeps its
				// original type.
				addHistory(path, type);
				// The adapter is created only on the first load. After that the new row is
				// announced with notifyItemInserted, at the index where it was appended.
				if (adapterPlayback != null) {
					int position = arraylistPlayback.size() - 1;
					adapterPlayback.notifyItemInserted(position);
					expandSlidingPanel();
					showMassActions();
					showNotificationControls();
				} else {
					showMassActions();
					adapterPlayback = new AdapterPlayback(getApplicationContext(), arraylistPlayback);
					adapterPlayback.setFonts(getFontBold(), getFontLight());
					adapterPlayback.setSettingsManager(settingsManager);
					adapterPlayback.setSimpleAlertersManager(simpleAlertersManager);
					adapterPlayback.setGeneralInterface(new Interfaces.GeneralInterface() {
						public void onClick (int position) {

						}

						public void onClickAction (int position, int action) {
							mediaClickAction(position, action);
						}
					});
					adapterPlayback.setCacheInterface(new Interfaces.CacheInterface() {
						@Override
						public void onCacheAvailable (int position, String cacheName, int cacheProgress) {
							cacheControl(position, cacheName, cacheProgress);
						}
					});
					recyclerView.setAdapter(adapterPlayback);
					expandSlidingPanel();
					showNotificationControls();
				}
			} else {
				if (arraylistPlayback.get(focusedItemPosition) == null) {
					Res.logger("focusedItemPosition was not found in arraylist " + focusedItemPosition);
					return;
				}
				// The replacement or queued file takes over the focused screen's number, so its
				// queue and notification stay tied to the same screen.
				int screenNumber = arraylistPlayback.get(focusedItemPosition).getFile().getScreenNumber();
				objectFile.setScreenNumber(screenNumber);
				switch (focusedItemAction) {
					case 55:
						// replace the file playing in the focused screen
						if (path.equalsIgnoreCase(arraylistPlayback.get(focusedItemPosition).getFile().getPath())) {
							simpleAlertersManager.showToast(R.string.err_file_add_same);
						} else {
							playInCurrentScreen(objectFile);
							clearQueue(screenNumber);
						}
						break;
					case 70:
						// add the file to the focused screen's queue
						addToQueue(objectFile, false);
						break;
				}
			}
		}
	}

	/**
	 * The position indexes the fullscreen list while fullscreen is active and the normal list
	 * otherwise. Both must line up with the adapter that raised the callback.
	 */
	private void cacheControl (int position, String cacheName, int cacheProgress) {
		ObjectPlayback p;
		if (!isFullscreen) {
			p = arraylistPlayback.get(position);
		} else {
			p = arraylistPlaybackFullscreen.get(position);
		}
		p.getFile().setObjectCache(new ObjectCache(p.getFile().getPath(), cacheName, cacheProgress));
		// Only a finished cache of 100 triggers action 132, and only when cache autoload is
		// enabled. Partial progress is just stored on the file.
		if (cacheProgress == 100) {
			if (settingsManager.getNetworkCacheAutoload()) {
				mediaClickAction(position, 132);
			}
		}
	}

	private void showNotificationControls () {
		if (isArraylistPlaybackNull()) {
			notificationsManager.hideControls();
		} else {
			if (settingsManager.getMassControlsEnableNotification()) {
				notificationsManager.showControls(arraylistPlayback.size());
			} else {
				notificationsManager.hideControls();
			}
		}
	}

	private void setProgressFromDB (ObjectPlayback p) {
		int progress = 0;
		try {
			String vars = db.getFileVar(p.getFile().getPath(), p.getFile().getType());
			if (vars != null) {
				JSONObject j = new JSONObject(vars);
				if (j.has("progress")) {
					progress = j.getInt("progress");
				}
			}
		} catch (JSONException e) {
			Res.logger("json ex setProgressFromDB " + e.toString());
		}
		p.setProgress(progress);
	}

	private void playInCurrentScreen (ObjectFile objectFile) {
		addHistory(objectFile.getPath(), objectFile.getType());
		if (settingsManager.getPlaybackRememberProgress()) {
			setProgressFromDB(arraylistPlayback.get(focusedItemPosition));
		}
		arraylistPlayback.get(focusedItemPosition).setFile(objectFile);
		getHolder(focusedItemPosition).destroyPlayer(arraylistPlayback.get(focusedItemPosition));
		adapterPlayback.notifyItemChanged(focusedItemPosition);
		expandSlidingPanel();
	}

	private void addHistory (String path, int type) {
		if (settingsManager.getPlaybackEnableHistory()) {
			if (!db.addHistory(path, type)) {
				Res.logger("addHistory cannot be added");
			}
		}
	}

	/**
	 * The file count on the tab is refreshed only when the file adapter exists.
	 */
	private void fileItemRemoved (int position) {
		arraylistFiles.remove(position);
		if (adapterFiles != null) {
			adapterFiles.notifyItemRemoved(position);
			//noinspection ConstantConditions
			countFilesFound(arraylistFiles.size());
		}
	}

	/**
	 * Returns false for a missing file without trying to delete it. The missing file is only
	 * logged.
	 */
	private boolean deleteMedia (String path) {
		File f = new File(path);
		if (!f.exists()) {
			Res.logger("file " + f.toString() + " doesn't exist");
		}
		return f.exists() && f.delete();
	}

	private void getScreenResolution () {
		try {
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			Display display = null;
			if (wm != null) {
				display = wm.getDefaultDisplay();
			}
			DisplayMetrics metrics = new DisplayMetrics();
			// If there is no window manager or display, the metrics keep their default of 0, so
			// the stored width and height become 0.
			if (display != null) {
				display.getMetrics(metrics);
			}
			if (deviceScreen == null) {
				deviceScreen = new ObjectDeviceScreen();
			}
			deviceScreen.setWidth(metrics.widthPixels);
			deviceScreen.setHeight(metrics.heightPixels);
			deviceScreen.setOrientation(getResources().getConfiguration().orientation);
			Res.logger("screen resolution " + deviceScreen.getWidth() + "x" + deviceScreen.getHeight() + " @ orientation = " + deviceScreen.getOrientation());
		} catch (NullPointerException e) {
			Res.logger("get screen resolution ex " + e.toString());
		}
	}

	private void dialogProperties (final ObjectFile file) {
		final File f = new File(file.getPath());
		// Nothing is shown for a file that no longer exists on disk.
		if (f.exists()) {
			final String path = file.getPath();
			final int type = file.getType();
			final Dialog d = Res.getDialogSettingsOptions(this);
			d.setContentView(R.layout.dialog_file_properties);
			final RecyclerView recyclerView = (RecyclerView) d.findViewById(R.id.recyclerView);
			ImageView ivIcon = (ImageView) d.findViewById(R.id.ivIcon);
			TextView tvTitle = (TextView) d.findViewById(R.id.tvTitle);
			FloatingActionButton fab = (FloatingActionButton) d.findViewById(R.id.fab);
			fab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick (View view) {
					loadMedia(file);
					d.dismiss();
				}
			});
			tvTitle.setTypeface(getFontRegular());
			tvTitle.setText(file.getRawName());
			// Thumbnails are loaded only for types 20, 40 and 10. Any other type keeps the icon
			// from the layout.
			switch (type) {
				case 20:
					Picasso.with(getApplicationContext()).load(file.getAlbumArt()).resize(256, 256).error(R.drawable.ic_default_album_art).centerCrop().into(ivIcon);
					break;
				case 40:
					Picasso.with(getApplicationContext()).load(f).resize(128, 128).placeholder(R.drawable.ic_media_image_unselected).error(R.drawable.large_image).centerCrop().into(ivIcon);
					break;
				case 10:
					Res.loadVideoThumb(getApplicationContext(), file.getRawName(), ivIcon);
					break;
			}
			final ArrayList<ObjectFileProperties> arr = new ArrayList<>();
			AsyncTaskManager task = new AsyncTaskManager(true);
			task.setInterface(new Interfaces.AsyncInterface() {
				@Override
				public void beforeExec () {

				}

				// Fills arr in the background. The list is bound to the dialog only in afterExec,
				// which also hides the loading bar.
				@Override
				public String exec (String... param) {
					arr.add(new ObjectFileProperties(R.string.prop_path, file.getFolderPath()));
					arr.add(new ObjectFileProperties(R.string.prop_size, Res.formatSize(getApplicationContext(), f.length())));
					arr.add(new ObjectFileProperties(R.string.prop_format, file.getExtension()));
					String lastPlayed = db.getLastPlayed(path, type);
					if (lastPlayed != null) {
						arr.add(new ObjectFileProperties(R.string.prop_last_played, lastPlayed));
					}
					String duration = file.getDurationFormatted();
					if (duration != null) {
						arr.add(new ObjectFileProperties(R.string.prop_duration, duration));
					}
					String resolution = file.getResolution();
					if (resolution != null) {
						arr.add(new ObjectFileProperties(R.string.prop_resolution, resolution));
					}
					arr.add(new ObjectFileProperties(R.string.prop_modified, file.getModifiedDate()));
					arr.add(new ObjectFileProperties(R.string.prop_in_fav, db.inFavorites(path, type) ? labelsManager.getLabelFromRes(R.string.label_yes) : labelsManager.getLabelFromRes(R.string.label_no)));
					// Lists every screen whose queue holds this path, shown 1-based and matched
					// ignoring case. For example, queues on screens 0 and 2 produce "1, 3, ". The
					// break adds each screen only once, even if the path is queued there several
					// times.
					if (arraylistQueue != null) {
						StringBuilder sb = new StringBuilder();
						for (ObjectQueue q : arraylistQueue) {
							ArrayList<ObjectFile> queueArray = q.getFiles();
							if (queueArray != null) {
								for (ObjectFile queue : queueArray) {
									if (queue.getPath().equalsIgnoreCase(path)) {
										sb.append(q.getScreenNumber()+1);
										sb.append(", ");
										break;
									}
								}
							}
						}
						if (sb.toString().length() > 0) {
							arr.add(new ObjectFileProperties(R.string.prop_in_queue, sb.toString()));
						}
					}
					// The deep-search row appears only while a deep search is active and this file
					// came from it.
					if (isDeepSearch) {
						if (file.isFromDeepSearch()) {
							arr.add(new ObjectFileProperties(R.string.prop_from_deep_search, labelsManager.getLabelFromRes(R.string.label_yes)));
						}
					}
					if (f.isHidden()) {
						arr.add(new ObjectFileProperties(R.string.prop_is_hidden, labelsManager.getLabelFromRes(R.string.label_yes)));
					}
					return null;
				}

				@Override
				public void afterExec (String result) {
					d.findViewById(R.id.pbLoading).setVisibility(View.GONE);
					AdapterFileProperties adapterFileProperties = new AdapterFileProperties(getApplicationContext(), arr);
					adapterFileProperties.setFonts(getFontRegular(), getFontBold());
					recyclerView.setLayoutManager(Res.getLLMVertical(getApplicationContext()));
					recyclerView.setAdapter(adapterFileProperties);
					recyclerView.setNestedScrollingEnabled(false);
				}
			});
			d.show();
		}
	}

	private void shareFile (ObjectFile objectFile) {
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		Uri uri = Uri.parse(objectFile.getPath());
		sharingIntent.setType("*/*");
		sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
		startActivity(Intent.createChooser(sharingIntent, labelsManager.getLabelFromRes(R.string.label_share)));
	}

	private void shareFiles (ArrayList<ObjectFile> arrayList) {
		Intent sharingIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		ArrayList<Uri> uri = new ArrayList<>();
		for (ObjectFile f : arrayList) {
			uri.add(Uri.parse(f.getPath()));
		}
		sharingIntent.setType("*/*");
		// All paths go out as one EXTRA_STREAM list, in the same order as the given files.
		sharingIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uri);
		startActivity(Intent.createChooser(sharingIntent, labelsManager.getLabelFromRes(R.string.label_share)));
	}
}
