/*
 * Guides the download of the optional sound and morphology bases. Step one offers the bases not
 * yet loaded together with their sizes, the chosen storage sets the target folder, and
 * startTask(4) downloads the ticked files through a StreamingBase on a background DownloadTask.
 * The listener classes receive this activity and drive its steps through the package-private
 * methods and fields. startTask(3) renames the finished .tmp files to .prc, stores the storage
 * choices in ClientState and in the start preferences, and finishes with RESULT_OK; every other
 * exit leaves result code 2.
 */
package com.evrivo.german_russian.deluxe;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.StatFs;
import android.text.format.Formatter;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class LoadBase extends Activity
{
	/**
	 * Points at the most recently created LoadBase; nothing in this class clears it.
	 */
	static LoadBase instance;

	/**
	 * Indexes 0-1 are the main bases, 2-3 the sound bases and 4-5 the morphology bases; BASE_SIZES
	 * keeps the same order.
	 */
	private static final int[] BASE_NAMES = {
		R.string.first_base_filename, R.string.second_base_filename, R.string.first_sound_filename, R.string.second_sound_filename, R.string.first_morphology_filename, R.string.second_morphology_filename
	};
	private static final int[] BASE_SIZES = {
		R.string.first_base_newsize, R.string.second_base_newsize, R.string.first_sound_newsize, R.string.second_sound_newsize, R.string.first_morphology_newsize, R.string.second_morphology_newsize
	};

	View infoLayout;
	View mainLayout;
	private View listLayout;
	private View messageLayout;
	private View progressLayout;
	TextView messageText;
	private TextView sizeText;
	View continueButton;
	private CheckBox firstOption;
	private CheckBox secondOption;
	/**
	 * Records the message page on show: 2 after onStartClick, 3 after showStepThree.
	 */
	int step;
	/**
	 * 0 means no storage has been chosen yet; resolveDataDir reads 1 as the card and any other
	 * value as the phone memory.
	 */
	int selectedOption;
	String stepTwoText;
	String errorMessage;
	/**
	 * True only while onCreate ticks the boxes itself.
	 */
	boolean ignoreChecks;
	boolean firstOptionChecked;
	boolean secondOptionChecked;
	long totalSize;
	/**
	 * One-element arrays, each holding the summed size of its option's two files.
	 */
	long[] firstOptionSizes;
	long[] secondOptionSizes;
	private String[] fileNames = new String[6];
	private long[] fileSizes = new long[6];
	private StreamingBase streamingBase;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		instance = this;
		// Result 2 is set before anything else, so leaving without a completed download reports 2;
		// only startTask(3) replaces it with RESULT_OK.
		setResult(2);
		setContentView(R.layout.load_base);

		for(int i = 0; i < 6; i++)
		{
			fileNames[i] = getString(BASE_NAMES[i]);
			try
			{
				// Sizes come from string resources, and a non-numeric value counts as 0 bytes; for
				// example, sound sizes "x" and "500" give a first option of 500.
				fileSizes[i] = Long.parseLong(getString(BASE_SIZES[i]));
			} catch(NumberFormatException e)
			{
				fileSizes[i] = 0;
			}
		}
		// sound bases are the first option, morphology bases the second one
		firstOptionSizes = new long[] {fileSizes[2] + fileSizes[3]};
		secondOptionSizes = new long[] {fileSizes[4] + fileSizes[5]};

		infoLayout = findViewById(R.id.load_base_info);
		mainLayout = findViewById(R.id.load_base_main);
		listLayout = findViewById(R.id.load_base_list);
		messageLayout = findViewById(R.id.load_base_message);
		progressLayout = findViewById(R.id.load_base_progress);
		messageText = (TextView) findViewById(R.id.load_base_message_text);
		sizeText = (TextView) findViewById(R.id.load_base_size);
		continueButton = findViewById(R.id.load_base_continue);
		firstOption = (CheckBox) findViewById(R.id.load_base_sound);
		secondOption = (CheckBox) findViewById(R.id.load_base_morphology);

		findViewById(R.id.load_base_show_list).setOnClickListener(new ShowListClickListener(this));
		((RadioButton) findViewById(R.id.load_base_storage_card)).setOnCheckedChangeListener(new StorageCardCheckListener(this));
		((RadioButton) findViewById(R.id.load_base_storage_phone)).setOnCheckedChangeListener(new StoragePhoneCheckListener(this));
		firstOption.setOnCheckedChangeListener(new SoundOptionCheckListener(this));
		secondOption.setOnCheckedChangeListener(new MorphologyOptionCheckListener(this));
		continueButton.setOnClickListener(new ContinueClickListener(this));
		continueButton.setEnabled(false);
		findViewById(R.id.load_base_back).setOnClickListener(new StepBackClickListener(this));
		findViewById(R.id.load_base_next).setOnClickListener(new StepNextClickListener(this));
		findViewById(R.id.load_base_close).setOnClickListener(new CloseClickListener(this));

		// offer the bases that exist for this dictionary and are not loaded
		boolean offerSound = !ClientState.isSoundLoaded() && (fileNames[2].length() > 0 || fileNames[3].length() > 0);
		// Morphology is offered only while ClientState.isActive() is false, which is the flag
		// DictionaryLoader sets from the morphology base being ready.
		boolean offerMorphology = !ClientState.isActive() && (fileNames[4].length() > 0 || fileNames[5].length() > 0);
		firstOption.setText(getString(R.string.load_base_sound, Formatter.formatFileSize(this, firstOptionSizes[0])));
		secondOption.setText(getString(R.string.load_base_morphology, Formatter.formatFileSize(this, secondOptionSizes[0])));
		firstOption.setVisibility(offerSound ? View.VISIBLE : View.GONE);
		secondOption.setVisibility(offerMorphology ? View.VISIBLE : View.GONE);
		// ignoreChecks is true only around the setChecked calls made by this code, which also
		// reach the option listeners.
		ignoreChecks = true;
		firstOption.setChecked(offerSound);
		secondOption.setChecked(offerMorphology);
		ignoreChecks = false;
		firstOptionChecked = offerSound;
		secondOptionChecked = offerMorphology;
		// Counts only the offered options; for example, both offered at 30 MB and 12 MB give 42
		// MB, while only sound offered gives 30 MB.
		totalSize = (offerSound ? firstOptionSizes[0] : 0) + (offerMorphology ? secondOptionSizes[0] : 0);
		updateSize();

		infoLayout.setVisibility(View.VISIBLE);
		mainLayout.setVisibility(View.GONE);
		// The info page opens first with the option list showing; the main page stays hidden.
		showStepOne();
	}

	@Override
	protected void onDestroy()
	{
		if(streamingBase != null)
			streamingBase.cancel();
		super.onDestroy();
	}

	private String storageDir()
	{
		// Folder for the current storage choice; while selectedOption is 0, this is the phone
		// memory folder.
		return DictionaryLoader.resolveDataDir(this, selectedOption);
	}

	private long freeSpace()
	{
		String dir = storageDir();
		// The folder is created first because StatFs needs a path that exists.
		new File(dir).mkdirs();
		StatFs stat = new StatFs(dir);
		// The block count is cast to long before multiplying so large free space does not overflow
		// int; for example, 600000 blocks of 4096 bytes come to about 2.4 GB.
		return (long) stat.getAvailableBlocks() * stat.getBlockSize();
	}

	final void updateSize()
	{
		sizeText.setText(getString(R.string.load_base_total, Formatter.formatFileSize(this, totalSize)));
	}

	final void selectOption(int option)
	{
		selectedOption = option;
		// Continue needs both a storage choice and something to download.
		continueButton.setEnabled(selectedOption != 0 && totalSize > 0);
		// The step-two text is built here, so it carries the size and the storage that were
		// current when the choice was made.
		if(selectedOption != 0)
			stepTwoText = getString(R.string.load_base_step_two, Formatter.formatFileSize(this, totalSize),
					getString(selectedOption == 1 ? R.string.load_base_storage_card : R.string.load_base_storage_phone));
	}

	final void onStartClick()
	{
		clearPage();
		messageText.setText(stepTwoText);
		step = 2;
	}

	final void onCloseClick()
	{
		setResult(2);
		finish();
	}

	final void showStepOne()
	{
		listLayout.setVisibility(View.VISIBLE);
		messageLayout.setVisibility(View.GONE);
	}

	final void clearPage()
	{
		listLayout.setVisibility(View.GONE);
		messageLayout.setVisibility(View.VISIBLE);
		messageText.setText("");
	}

	final void showStepThree()
	{
		messageText.setText(getString(R.string.load_base_step_three, Formatter.formatFileSize(this, freeSpace())));
		step = 3;
	}

	final boolean canLoad()
	{
		// True when the chosen folder has at least totalSize bytes free; an equal amount counts as
		// enough.
		return freeSpace() >= totalSize;
	}

	final void startTask(int task)
	{
		switch(task)
		{
			case 4:
				String dir = storageDir();
				new File(dir).mkdirs();
				String url = getString(R.string.load_base_url);
				String[] fileUrls = new String[6];
				ArrayList<Integer> skipIndexes = new ArrayList<Integer>();
				for(int i = 0; i < 6; i++)
				{
					// Every index gets a URL made of the load_base_url prefix, the file name and
					// .prc. Indexes 0-1 are always skipped, and so is any file with no name; files
					// 2-3 follow the sound box and files 4-5 follow the morphology box.
					fileUrls[i] = url + fileNames[i] + ".prc";
					// the main bases ship in the package
					if(i < 2 || fileNames[i].length() == 0 || (i < 4 ? !firstOptionChecked : !secondOptionChecked))
						skipIndexes.add(i);
				}
				ProgressBar progressBar = (ProgressBar) findViewById(R.id.load_base_progress_bar);
				// The bar is scaled from 0 to 100, and its secondary progress is reset for the new
				// run.
				progressBar.setMax(100);
				progressBar.setSecondaryProgress(0);
				streamingBase = new StreamingBase(this, dir, (TextView) findViewById(R.id.load_base_status), progressBar);
				findViewById(R.id.load_base_cancel).setOnClickListener(new StreamingClickListener(streamingBase));
				messageLayout.setVisibility(View.GONE);
				progressLayout.setVisibility(View.VISIBLE);
				// The download runs on its own thread; reload() comes back here and builds a fresh
				// StreamingBase.
				new Thread(new DownloadTask(streamingBase, 0, skipIndexes, fileUrls, fileNames, totalSize, 30000)).start();
				break;
			case 3:
				// A name is in names only after its file downloaded in full, so a file that was
				// partly loaded keeps its .tmp name.
				for(String name : streamingBase.names)
					new File(streamingBase.dir, name + ".tmp").renameTo(new File(streamingBase.dir, name + ".prc"));
				// Each ticked option records the storage it was loaded to; an unticked option
				// keeps its earlier storage.
				if(firstOptionChecked)
					ClientState.setStorageSound(selectedOption);
				if(secondOptionChecked)
					ClientState.setStorageMorph(selectedOption);
				// The storage choices are committed to the start preferences before finishing.
				SharedPreferences.Editor editor = Start.getStartPreferences(this).edit();
				editor.putInt("StorageBase", ClientState.getStorageBase());
				editor.putInt("StorageSound", ClientState.getStorageSound());
				editor.putInt("StorageMorph", ClientState.getStorageMorph());
				editor.commit();
				streamingBase = null;
				setResult(RESULT_OK);
				finish();
				break;
		}
	}

	final void updateProgress()
	{
		// Called from the download thread; the update is posted to the UI thread because views may
		// only be changed there.
		runOnUiThread(new ProgressUpdater(streamingBase, totalSize));
	}

	final void finishLoading()
	{
		progressLayout.setVisibility(View.GONE);
		messageLayout.setVisibility(View.VISIBLE);
		// Dialog 0 offers a retry or a cancel after the download stops.
		showDialog(0);
	}

	final void reload()
	{
		// Dialog 2 is removed rather than dismissed, so the next error builds it again with the
		// new errorMessage.
		removeDialog(2);
		startTask(4);
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		switch(id)
		{
			case 0:
				return new AlertDialog.Builder(this)
						.setMessage(R.string.load_base_stopped)
						.setPositiveButton(R.string.load_base_retry, new ReloadDialogListener(this))
						.setNegativeButton(R.string.load_base_cancel, new DismissDialogListener(this))
						.create();
			case 2:
				return new AlertDialog.Builder(this)
						.setTitle(R.string.load_base_error)
						.setMessage(errorMessage)
						.setPositiveButton(R.string.load_base_retry, new ReloadDialogListener(this))
						.setNegativeButton(R.string.load_base_cancel, new DismissDialogsListener(this))
						.create();
			case 3:
				return new AlertDialog.Builder(this)
						.setMessage(R.string.load_base_no_storage)
						.setPositiveButton(android.R.string.ok, new NoStorageDialogListener(this))
						.create();
			case 4:
				return new AlertDialog.Builder(this)
						.setMessage(R.string.load_base_no_room)
						.setPositiveButton(android.R.string.ok, new ResetStateDialogListener(this))
						.create();
		}
		// Any other id has no dialog.
		return null;
	}
}
