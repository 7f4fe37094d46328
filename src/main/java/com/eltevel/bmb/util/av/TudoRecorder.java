/*
 * Records microphone audio as 16-bit mono PCM at 44100 Hz into a WAV file, and echoes it to the
 * music stream when a headset was plugged in at start. Static entry points forward to one lazily
 * created instance. beginRecord opens the file and the audio devices and starts RecordThread,
 * which appends each buffer and grows the byte count; finishRecord stops that loop and joins it,
 * then saveRecordFile patches the header sizes and closes the file. Pausing is a finish that
 * leaves mIsRunning set, so a resume reopens the same file and appends to it. Without the
 * RECORD_AUDIO permission, startRecord(String) asks for it and keeps the path for the no-argument
 * startRecord.
 */
package com.eltevel.bmb.util.av;

import android.Manifest;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import com.eltevel.bmb.util.device.TudoDevice;
import com.eltevel.bmb.TudoApp;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.cocos2dx.cpp.AppActivity;

public final class TudoRecorder {
	/**
	 * Bits per sample; with one channel this gives a block align of 2 and a byte rate of
	 * 44100*1*16/8 = 88200.
	 */
	private static final int RECORDER_BPP = 16;

	private static TudoRecorder    mInstance = null;
	/**
	 * Holds the path from the latest startRecord(String) until the no-argument startRecord uses it
	 * and clears it.
	 */
	private static String          mBakRecordFile="";

	/**
	 * Non-null only between a successful beginRecord and the next close; beginRecord does nothing
	 * while it is set.
	 */
	private RandomAccessFile       mRecordRaf = null;
	private String                 mRecordFile;
	private AudioRecord            mAudioRecord;
	private AudioTrack             mAudioTrack;
	private RecordThread           mRecordThread;

	private final int              mSampleRateInHz = 44100;
	private final int              m_record_channelConfig = AudioFormat.CHANNEL_IN_MONO;
	private final int              m_play_channelConfig = AudioFormat.CHANNEL_OUT_MONO;

	private final int              audioFormat = AudioFormat.ENCODING_PCM_16BIT;

	private int                    mRecBufSize=0;
	/**
	 * PCM bytes written after the 44-byte header; RecordThread grows it, and it is reset on a
	 * fresh start and on stop.
	 */
	private int                    mTotolAudioDataSzie =0;
	private int                    mPlayBufSize = 0;
	/**
	 * Read once per begin, so echoing only changes on the next start or resume.
	 */
	private boolean                mIsHeadSetPluggedIn = false;
	
	/**
	 * mIsRunning stays true from start until stop, across pauses; mIsRecording is true only while
	 * capture runs and is the loop condition polled by RecordThread, hence volatile.
	 */
	private volatile boolean       mIsRunning = false;
	private volatile boolean       mIsRecording = false;

	private TudoRecorder()
	{}

	public static  TudoRecorder  getInstance()
	{
		if(mInstance==null) mInstance = new TudoRecorder();
		return  mInstance;
	}

	private int internalGetTotolAudioDataSzie()
	{
		return mTotolAudioDataSzie;
	}

	private void internalSetTotolAudioDataSzie(int totolAudioDataSzie)
	{
		mTotolAudioDataSzie = totolAudioDataSzie;
	}

	public boolean isIdle()
	{
		return !mIsRunning;
	}
	
	private   boolean  internalIsRecording()
	{
		return  mIsRunning && mIsRecording;
	}
	
	private  boolean  internalIsRecordPause()
	{
		return mIsRunning && (!mIsRecording);
	}
	
	/**
	 * Returns 5 when already running (recording or paused), 1 on success and 4 when the file or
	 * devices fail; startRecord adds 2 for a pending permission.
	 */
	private int     internalStartRecord(String recordFile)
	{
		int ret;
		if(mIsRunning)
		{
			ret = 5;
		}
		else
		{
			mRecordFile = recordFile;

			if(beginRecord(false))
			{
				ret = 1;
			}
			else
			{
				ret =4;
			}
		}
		
		return  ret;
	}
	
	/**
	 * Leaves mIsRunning true so isRecordPause reports true; returns true whenever running, even if
	 * already paused.
	 */
	private  boolean  internalPauseRecord()
	{
		return  finishRecord();
	}
	
	/**
	 * Acts only from the paused state, reopening mRecordFile in resume mode.
	 */
	private  boolean  internalResumeRecord()
	{
		boolean ret = false;
		if(isRecordPause())
		{
			ret = beginRecord(true);
		}
		return  ret;
	}
	
	private   boolean  internalStopRecord()
	{
		boolean ret = false;
		// finishRecord returns false when idle, so stopping an idle recorder changes nothing and
		// returns false.
		if(finishRecord())
		{
			mRecordFile = "";
			mTotolAudioDataSzie = 0;
			mIsRunning = false;
			
			ret= true;
		}
		
		return  ret;
	}

	/**
	 * Acts only when no file is open. A fresh start empties the file and writes a 44-byte header
	 * with zero sizes. A resume seeks to the end and leaves the header alone, and saveRecordFile
	 * rewrites it on each pause or stop.
	 */
	private  boolean  beginRecord(boolean isResume)
	{
		boolean ret = false;

		if(mRecordRaf==null)
		{
			boolean isRecordFileReady = false;

			try
			{
				mRecordRaf = new RandomAccessFile(mRecordFile,"rw");
				isRecordFileReady = true;
			}
			catch(FileNotFoundException e)
			{
				e.printStackTrace();
			}

			if(isRecordFileReady)
			{
				if(isResume)
				{
					try {
						mRecordRaf.seek(mRecordRaf.length());
					} catch (IOException e) {
						isRecordFileReady = false;
						e.printStackTrace();
					}
				}
				else
				{
					int  channels = 1;
					mTotolAudioDataSzie = 0;
					int  totalAudioLen = mTotolAudioDataSzie;
					// RIFF chunk size is the data size plus 36 (44 header bytes minus the 8-byte
					// RIFF preamble), so 36 for an empty file.
					int  totalDataLen = mTotolAudioDataSzie +44-8;
					int  byteRate =mSampleRateInHz*channels*RECORDER_BPP/8;
					isRecordFileReady = WriteWaveHeader(totalAudioLen,totalDataLen,mSampleRateInHz,channels,byteRate);
				}

			}

			if(isRecordFileReady)
			{
				try
				{
					// This size also sets both buffers in RecordThread and the length of each
					// read.
					mRecBufSize = AudioRecord.getMinBufferSize(mSampleRateInHz, m_record_channelConfig,audioFormat);
					mPlayBufSize = AudioTrack.getMinBufferSize(mSampleRateInHz, m_play_channelConfig, audioFormat);

					mIsHeadSetPluggedIn = TudoDevice.isHeadsetPluggedIn();

					mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, mSampleRateInHz, m_record_channelConfig, audioFormat, mRecBufSize);
					mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,mSampleRateInHz,m_play_channelConfig,audioFormat,mPlayBufSize, AudioTrack.MODE_STREAM);
					// Devices start before the flags are set and the thread starts, so the loop's
					// first read meets a started recorder with mIsRecording already true.
					mAudioRecord.startRecording();
					mAudioTrack.play();
					mIsRecording = true;
					mIsRunning = true;

					mRecordThread = new RecordThread();
					mRecordThread.start();

					ret = true;
				}
				catch(IllegalStateException e)
				{
					e.printStackTrace();
					// The devices and the file are let go, so a later start or resume can try again.
					if(mAudioRecord!=null) { mAudioRecord.release(); mAudioRecord = null; }
					if(mAudioTrack!=null) { mAudioTrack.release(); mAudioTrack = null; }
				}
			}

			// Every failed path closes the file so mRecordRaf is null again and a later begin can
			// retry.
			if(!ret && mRecordRaf!=null)
			{
				closeRecordFile();
			}
		}

		return  ret;
	}
	
	private  boolean  finishRecord()
	{
		boolean ret=false;
		
		if(mIsRunning)
		{
			if(mIsRecording)
			{
				// Clearing mIsRecording ends the loop, and stopping the recorder lets a pending
				// read return; only after the join is it clear that nothing writes to the file
				// while the devices are released and the header is patched.
				mAudioTrack.stop();
				mIsRecording = false;

				mAudioRecord.stop();

				try {
					mRecordThread.join();
					mRecordThread = null;

					mAudioRecord.release();
					mAudioRecord = null;
					mAudioTrack.release();
					mAudioTrack = null;

					// Also closes the file, which lets a resume reopen it.
					saveRecordFile();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			ret = true;
		}
		
		return  ret;	
	}
	
	/**
	 * Layout: "RIFF" and its size at 4, "WAVE", a 16-byte fmt chunk with format 1 (PCM), channels,
	 * rate, byte rate, block align and bits, then "data" and its size at 40; each int is stored
	 * little-endian by shifting.
	 */
	private boolean WriteWaveHeader(int totalAudioLen,int totalDataLen,int sampleRate,int channels,int byteRate)
	{
		boolean ret = false;
		
		final byte header[] = new byte[]
                {
		        	'R',  'I',  'F',  'F',  (byte) (totalDataLen& 0xff),(byte) ((totalDataLen>> 8) & 0xff),(byte) ((totalDataLen >> 16) & 0xff), (byte) ((totalDataLen >> 24) & 0xff),
                    'W',  'A',  'V',  'E',  'f',  'm',  't',  ' ',
                    16,   0,    0,    0,    1,    0,    (byte)channels,    0,    (byte) (sampleRate & 0xff),(byte) ((sampleRate >> 8) & 0xff), (byte) ((sampleRate >> 16) & 0xff), (byte) ((sampleRate >> 24) & 0xff),
                    (byte) (byteRate & 0xff), (byte) ((byteRate >> 8) & 0xff), (byte) ((byteRate >> 16) & 0xff), (byte) ((byteRate >> 24) & 0xff), (byte)(channels*RECORDER_BPP/8),0,
                    RECORDER_BPP, 0, 'd',  'a',  't',  'a',
                    (byte) (totalAudioLen & 0xff), (byte) ((totalAudioLen >> 8) & 0xff), (byte) ((totalAudioLen >> 16) & 0xff), (byte) ((totalAudioLen >> 24) & 0xff)
                };
		
		try
		{
			if(mRecordRaf!=null)
			{	
				// Truncation drops any earlier content, so a fresh start overwrites an existing
				// file.
				mRecordRaf.setLength(0);
				mRecordRaf.write(header, 0, 44);	
				ret = true;
			}
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		
		return ret;
	}
	
	private void saveRecordFile()
	{
		if(mRecordRaf!=null)
		{
			// One second of audio, 88200 bytes, gives a RIFF size of 88236 and a data size of
			// 88200.
			int  fileSize = mTotolAudioDataSzie+44-8;
			byte[] bfileSize = new byte[4];
			byte[] totalAudioLen = new byte[4];

			bfileSize[0] = (byte) (fileSize & 0xff);
			bfileSize[1] = (byte) ((fileSize >> 8) & 0xff);
			bfileSize[2] = (byte) ((fileSize >> 16) & 0xff);
			bfileSize[3] = (byte) ((fileSize >> 24) & 0xff);
			
			totalAudioLen[0] = (byte) (mTotolAudioDataSzie & 0xff);
			totalAudioLen[1] = (byte) ((mTotolAudioDataSzie >> 8) & 0xff);
			totalAudioLen[2] = (byte) ((mTotolAudioDataSzie >> 16) & 0xff);
			totalAudioLen[3] = (byte) ((mTotolAudioDataSzie >> 24) & 0xff);

			try {
				// Offsets 4 and 40 are where WriteWaveHeader placed the two size fields.
				mRecordRaf.seek(4); // to the fileSize information
				mRecordRaf.write(bfileSize,0,bfileSize.length);
				mRecordRaf.seek(40);
				mRecordRaf.write(totalAudioLen,0,totalAudioLen.length);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				closeRecordFile();
			}

		}
	}

	/**
	 * Callers check mRecordRaf for null first, since close is called on it directly.
	 */
	private void closeRecordFile()
	{
		try {
			mRecordRaf.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mRecordRaf = null;
	}
	
	private class RecordThread extends Thread 
	{
		public void run()
		{	
			 byte[] audioRecordBuffer = new byte[mRecBufSize];
			 byte[] tmpPlayBuf = new byte[mRecBufSize];
			 
			 // Nonpositive read results, which include error codes, are skipped and the loop reads
			 // again.
			 while(mIsRecording == true) 
			 {
				
				int readResult = mAudioRecord.read(audioRecordBuffer, 0, mRecBufSize);

				if(readResult > 0)
				{
					if(mIsHeadSetPluggedIn)
					{
						// The echo is written before the file write, so headset playback does not
						// wait on file I/O.
						System.arraycopy(audioRecordBuffer, 0, tmpPlayBuf, 0, readResult);
						mAudioTrack.write(tmpPlayBuf,0,readResult);
					}

					try
					{
						// Writes at the file pointer: just after the header on a fresh start, at
						// the old end on a resume.
						mRecordRaf.write(audioRecordBuffer, 0, readResult);
						mTotolAudioDataSzie += readResult;
					}
					catch(IOException e)
					{
						e.printStackTrace();
					}
				}
			 }
		}
	}
	
	
	public static int startRecord(final String recordFile)
	{

		mBakRecordFile = recordFile;
		int ret;
		// With the permission, recording starts at once and the saved path stays set.
		if(TudoApp.getInstance().checkPermissionGranted(Manifest.permission.RECORD_AUDIO))
		{
			ret = getInstance().internalStartRecord(recordFile);
		}
		else
		{
			final AppActivity tmpAppActivity = AppActivity.getInstance();

			tmpAppActivity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
					{
						String[] PERMISSIONS = {android.Manifest.permission.RECORD_AUDIO};
						ActivityCompat.requestPermissions(tmpAppActivity, PERMISSIONS, 202);
					}
				}
			});
			// Code 2 means a permission request was posted to the UI thread with request code 202;
			// nothing is recorded yet.
			ret=2;
		}

		return ret;

	}

	/**
	 * Starts once with the saved path and then clears it; does nothing when no path is pending,
	 * and the result code is dropped.
	 */
	public static void startRecord()
	{
		if(!mBakRecordFile.isEmpty())
		{
			getInstance().internalStartRecord(mBakRecordFile);
			mBakRecordFile = "";
		}

	}

	public static boolean isRecording()
	{
		return  getInstance().internalIsRecording();
	}

	public static boolean isRecordPause()
	{
		return  getInstance().internalIsRecordPause();
	}	
	
	public static boolean pauseRecord()
	{
		return  getInstance().internalPauseRecord();
	}
	
	public static boolean resumeRecord()
	{
		return  getInstance().internalResumeRecord();
	}
	
	public static boolean stopRecord()
	{
		return  getInstance().internalStopRecord();
	}	

	public static int getTotolAudioDataSzie()
	{
		return getInstance().internalGetTotolAudioDataSzie();
	}

	/**
	 * Overwrites the byte count, which the next saveRecordFile writes into both header size
	 * fields.
	 */
	public static void setTotolAudioDataSzie(int totolAudioDataSzie)
	{
		getInstance().internalSetTotolAudioDataSzie(totolAudioDataSzie);
	}
}
