package com.dorremex.multimediaplayer.helpers;

import com.dorremex.multimediaplayer.objects.ObjectFile;
import com.dorremex.multimediaplayer.objects.ObjectQueue;

import java.util.Comparator;

/**
 * The flag's tens digit picks the field and its units digit the direction (0 ascending, 1
 * descending). Files use 1 for name, 2 for duration and 3 for modified date; queues support only
 * 10 and 11, on screen number. Any other flag makes every pair compare equal, but for a file's
 * go-back entry, which sorts first.
 */
public class SortManager {
	private int flag = 0;

	public SortManager(int flag) {
		this.flag = flag;
	}

	public Comparator<ObjectFile> getComparatorFiles() {
		return new SortFiles();
	}

	public Comparator<ObjectQueue> getComparatorQueue() {
		return new SortQueue();
	}

	private class SortQueue implements Comparator<ObjectQueue> {
		@Override
		public int compare(ObjectQueue q1, ObjectQueue q2) {
			int flagResult;
			switch (flag) {
				case 10:
					flagResult = q1.getScreenNumber() - q2.getScreenNumber();
					break;
				case 11:
					flagResult = q2.getScreenNumber() - q1.getScreenNumber();
					break;
				default:
					flagResult = 0;
					break;
			}
			return flagResult;
		}
	}

	private class SortFiles implements Comparator<ObjectFile> {
		@Override
		public int compare(ObjectFile f1, ObjectFile f2) {
			int flagResult = 0;
			// A file that returns true from goBackOnAction sorts before the others, whatever the
			// flag.
			if (!f1.goBackOnAction() && !f2.goBackOnAction()) {
				switch (flag) {
					case SettingsManager.SORT_BY_NAME_ASC:
						flagResult = f1.getName().compareToIgnoreCase(f2.getName());
						break;
					case SettingsManager.SORT_BY_NAME_DESC:
						flagResult = f2.getName().compareToIgnoreCase(f1.getName());
						break;
					case SettingsManager.SORT_BY_DURATION_ASC:
						flagResult = f1.getDuration() - f2.getDuration();
						break;
					case SettingsManager.SORT_BY_DURATION_DESC:
						flagResult = f2.getDuration() - f1.getDuration();
						break;
					case SettingsManager.SORT_BY_MODIFIED_ASC:
						// Dates are compared as text, ignoring case, so the order follows the
						// string format.
						flagResult = f1.getModifiedDate().compareToIgnoreCase(f2.getModifiedDate());
						break;
					case SettingsManager.SORT_BY_MODIFIED_DESC:
						flagResult = f2.getModifiedDate().compareToIgnoreCase(f1.getModifiedDate());
						break;
				}
			} else {
				flagResult = (f2.goBackOnAction() ? 1 : 0) - (f1.goBackOnAction() ? 1 : 0);
			}
			return flagResult;
		}
	}
}
