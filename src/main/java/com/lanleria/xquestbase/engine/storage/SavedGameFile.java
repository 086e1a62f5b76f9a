/*
 * Rebuilds a saved game's metadata from its file name alone, without opening the file. The
 * constructor parses straight away, using the token layout that StorageHelper.buildFileName
 * writes. A parse error is logged and the remaining fields keep their Java defaults.
 */
package com.lanleria.xquestbase.engine.storage;

import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SavedGameFile {
	
	public int counter;
	public Date saveTime;
	public String saveType;
	public String questId;
	public transient String questTitle;
	public int lastBeatenLevelNumber;
	public int heroesCount;
	public int savedGameFormat;
	public boolean isDownloadedQuest;
	public int questVersion;
	public int gameMode;
	public File file;
	public String fullName;

	public SavedGameFile(File file) {
		this.file = file;
		init();
	}
	
	private void init() {
		try {
			fullName = file.getAbsolutePath();
			
			String fileName = file.getName();
			
			//remove extension
			int indexOfDot = fileName.lastIndexOf(".");
			// Requiring indexOfDot > 0 leaves names without a dot, or names starting with one such
			// as ".sav", whole.
			if (indexOfDot > 0)
				fileName = fileName.substring(0, indexOfDot);
			
			String[] fileNameSplit = fileName.split(StorageHelper.FILE_SEP);
			if (fileNameSplit.length >= 6) { //first 6 tokens should exist
				counter = Integer.parseInt(fileNameSplit[0]);
				saveTime = (new SimpleDateFormat(StorageHelper.DATE_FORMAT)).parse(fileNameSplit[1]);
				saveType = fileNameSplit[2];
				questId = fileNameSplit[3];
				lastBeatenLevelNumber = Integer.parseInt(fileNameSplit[4]);
				heroesCount = Integer.parseInt(fileNameSplit[5]);

				// Names with 6 to 8 tokens count as SAVE_FORMAT_OLD. Nine tokens fill the format,
				// downloaded flag and version but leave gameMode at 0. For example
				// "0007_<stamp>_1_q1_3_2_1_0_4_0" sets counter 7, type in-game, level 3, two
				// heroes, format 1, not downloaded, version 4 and mode 0.
				if (fileNameSplit.length >= 9) {
					savedGameFormat = Integer.parseInt(fileNameSplit[6]);
					isDownloadedQuest = (Integer.parseInt(fileNameSplit[7]) != 0);
					questVersion = Integer.parseInt(fileNameSplit[8]);
					
					//for backwards compatibility
					if (fileNameSplit.length >= 10) {
						gameMode = Integer.parseInt(fileNameSplit[9]);
					}
				} else
					savedGameFormat = StorageHelper.SAVE_FORMAT_OLD;
			}
			
		} catch (Exception ex) {
			// If parsing fails early, saveType and questId stay null and savedGameFormat stays 0,
			// which equals SAVE_FORMAT_OLD, so loading would take the old-format path.
			Log.e("=STORAGE=", "Error parsing file name.", ex);
		}
	}	
}
