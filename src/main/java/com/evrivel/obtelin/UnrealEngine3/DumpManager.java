/*
 * Finds crash dumps in a folder on external storage, copies a stack-walker executable and symbol
 * files from the APK assets into storage, and can run the walker over the first dump so its frames
 * reach Flurry as one error. Init scans for .dmp files; when some exist, dumpInit starts a
 * FileUtil thread that copies assets only when the app version changed or a file is missing. All
 * state is static and shared across the calling, worker, reader and UI threads: mInitialized is -1
 * while preparation is pending, 0 after a failed copy and 1 when ready, and GetDialogResult
 * reports -1 until then. getBacktrace runs the walker, logs its stderr and feeds its stdout to
 * FlurryProcessor, which reports the frames and deletes the dumps at end of output.
 */
package com.evrivel.obtelin.UnrealEngine3;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class DumpManager {
	/**
	 * Used both as the message of the reported Throwable and as the Flurry error id.
	 */
	public static final String THROW_NAME="NativeCrash";
	
	/**
	 * While false, FileUtil.run does the asset copy; if true, run does nothing and never sets
	 * mInitialized.
	 */
	private static final boolean USE_NATIVE_APK = false;
	private static final String TAG = "DumpManager";
	private static final String EXEC_NAME = "minidump_stackwalk";
	
	/**
	 * Paths of the .dmp files from the latest scan; GetDumpFilePath reads the first and
	 * DeleteDumpFile empties it.
	 */
	private static List<String> lstFile = new ArrayList<String>();

	private static DumpManager mInstance = null;
	public static volatile int mIsUploadCrashInfo=-1;
	/**
	 * Volatile because the FileUtil thread and the dialog callbacks write these while other
	 * threads read them through GetDialogResult.
	 */
	private static volatile int mInitialized=-1;
	
	private Activity mActivity;
	private Context mContext;

	private static String mRootDir = "";
	private static String SYMBOL_ASSET_DIR = "symbols";
	private static String SYMBOL_DIR = null; 
	/**
	 * Empty until dumpInit runs, so getBacktrace before that works on a File built from an empty
	 * path.
	 */
	private static String EXEC_PATH = "";

	public static DumpManager instance() {
		if (mInstance == null) {
			mInstance = new DumpManager();
		}
		return mInstance;
	}

	/**
	 * Must run before the path getters, which return the empty root and a null symbol folder until
	 * then; the dump scan runs on the calling thread, but asset copying is left to the thread
	 * dumpInit starts.
	 */
	public void Init(Context pContext,Activity pActivity) {
		mRootDir = Environment.getExternalStorageDirectory().getAbsolutePath()+ "/WWEImmortals/";
		SYMBOL_DIR = mRootDir + "symbols";

		mContext = pContext;
		mActivity = pActivity;
		CheckDump();

	}

	/**
	 * The walker gets the first dump path and the symbol folder as arguments and runs in its own
	 * folder; the calling thread blocks until it exits.
	 */
	public void getBacktrace() {
		File exec = new File(EXEC_PATH);
		
		// A file written through FileOutputStream carries no execute permission, so it is granted
		// before exec.
		if(!exec.canExecute()) {
			// 실행권한을 가지고 있니?
			exec.setExecutable(true);
		}

		final String dump = GetDumpFilePath();
		final String sym = GetSymbolFilePath();
		
		try {
			final Process proc = Runtime.getRuntime().exec(new String[] { exec.getAbsolutePath(), dump, sym }, null, exec.getParentFile());
			Reader out = new Reader(proc.getInputStream());
			Reader err = new Reader(proc.getErrorStream());
			// Error lines are only logged; returning true keeps the reader going to the end of the
			// stream.
			err.addProcessor( new ReaderLineProcessor() {
				public boolean process(String line) {
					Log.e(TAG, line);
					return true;
				}
				public void endProcess() {}
			});
			err.start();
			out.addProcessor(new FlurryProcessor());
			out.start();

			// The two reader threads run on their own and may still be handling output when this
			// returns.
			Log.d(TAG, "proc exit with " + proc.waitFor());
		} catch (InterruptedException e) {
			Log.e(TAG, "exec failed", e);
		} catch (IOException e) {
			Log.e(TAG, "exec failed executable not found", e);
		}
		
	}
	
	// returns false if no dump file is found
	private boolean CheckDumpFileisExist() {
		Log.d(TAG, "checking dump file "+mRootDir);
		
		String Path = mRootDir + "/dump";
		String Extension = "dmp";
		
		File dir = new File(Path);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		// lstFile is refilled on each call, so a second Init does not list the same dumps twice.
		lstFile.clear();
		File[] files = dir.listFiles();
		if (files == null) {
			// The folder can't be read (no storage permission), so no dump is found.
			return false;
		}

		for (int i = 0; i < files.length; i++) {
			File f = files[i];

			if (f.isFile()) {
				// Compares only the last three characters: ".../dump/1.dmp" ends in "dmp" and is
				// kept, ".../dump/1.txt" is not.
				String temp = f.getPath().substring(f.getPath().length()
						- Extension.length());

				if (temp.equals(Extension)) {
					lstFile.add(f.getPath());
				}
			}
		}
		// The count is of every entry in the folder, not only the dumps kept.
		Log.d(TAG, "checking dump file "+dir + " count:"+files.length);
		if (lstFile.size() == 0) {
			return false;
		}
		return true;
		
	}

	private String MESSAGE_CRASHREPORT_MSG = "Are you Want to upload Crash Information";
	private String MESSAGE_CRASHREPORT_TITLE = "WWE Immortals";
	private String MESSAGE_CRASHREPORT_OK = "OK";
	private String MESSAGE_CRASHREPORT_CANCEL = "Cancel";

	/**
	 * On OK the user's consent starts asset preparation; on Cancel the flag becomes 0, preparation
	 * counts as done and the listed dumps are deleted.
	 */
	private void WarningDialog() {

		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
				builder.setMessage(MESSAGE_CRASHREPORT_MSG);
				builder.setTitle(MESSAGE_CRASHREPORT_TITLE);
				// Not cancelable, so the dialog closes only through one of the two buttons, each
				// of which sets the flags.
				builder.setCancelable(false);
				builder.setPositiveButton(MESSAGE_CRASHREPORT_OK,new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog,	int arg1) {
						mIsUploadCrashInfo = 1;
						
						try {
							dumpInit();
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
			                        
						dialog.dismiss();

						
					}
				});
				builder.setNegativeButton(MESSAGE_CRASHREPORT_CANCEL,new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

						mIsUploadCrashInfo=0;
						mInitialized = 1;
						
						DumpManager.DeleteDumpFile();
						dialog.dismiss();
						

					}
				});
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
			}
		});
		
	}
	
	/**
	 * With dumps, mInitialized keeps its value until the FileUtil thread sets it; without dumps,
	 * both flags are settled here so GetDialogResult returns 0 at once.
	 */
	private void CheckDump() {
		if(CheckDumpFileisExist()){
			mIsUploadCrashInfo=1;
			try {
				dumpInit();
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}else
		{
			mIsUploadCrashInfo=0;
			mInitialized = 1;
		}
	}

	/**
	 * Returns as soon as the thread starts; the version code lets FileUtil tell an update from a
	 * restart.
	 */
	private void dumpInit() throws PackageManager.NameNotFoundException{
		PackageManager pm = mActivity.getPackageManager();
		PackageInfo pmi = pm.getPackageInfo(mActivity.getPackageName(), 0);
		
		// The walker lives in the app's private files folder, outside the external root.
		EXEC_PATH = mActivity.getFileStreamPath(EXEC_NAME).getAbsolutePath();
		FileUtil fileutil = new FileUtil(mActivity.getAssets(), mActivity.getSharedPreferences(TAG,Context.MODE_PRIVATE), pmi.versionCode);
		fileutil.start();
	}
	
	class FileUtil extends Thread {
		private static final String VERSION = "version";

		private int mVersion;
		
		private AssetManager asm;
		private SharedPreferences sp;

		public FileUtil(AssetManager asm, SharedPreferences sp, int version) {
			this.asm = asm;
			this.sp = sp;
			mVersion = version;
		}

		@Override
		public void run() {
         
			if( !USE_NATIVE_APK ) {  
			    // Both copy steps call needClear again; the stored version is unchanged until
			    // updateVersion, so they see the same answer.
			    if (needClear() || checkMissingFiles() ) {
			    	mInitialized = -1;
				    copySymbols();
				    copyWalker();
				    
				    // Reset to -1 above, so 0 here can only come from a copy step of this run.
				    if(mInitialized == 0)
				    {
				    	Log.d(TAG, "copy files error");
				    }else
				    {
				    	mInitialized = 1;
				    	// Stored only now, so a failed copy is tried again at the next start.
				    	updateVersion();
				    }
				    Log.d(TAG, "finishd run fileutil");
			    } else {
			    	Log.d(TAG, "don't need copy files");
	          	  	mInitialized = 1;
			    }
			}
			
		}
		
		/**
		 * Searches depth-first for a file whose name contains ".so.sym", such as the .sym file two
		 * folders below the library-named folder; a path that is neither that file nor a readable
		 * folder gives false.
		 */
		private boolean symbolFileExists( File path ) {
			if( path != null && path.isFile() && path.getName().contains(".so.sym") ) {
				return true;
			}
			
			File[] innerFile = path.listFiles();
			
			if(innerFile != null) {
				for( File file : innerFile ) {
					if( symbolFileExists(file) ) {
						return true;
					}
				}
			} else {
				return false;
			}
			
			return false;
		}

		public boolean checkMissingFiles() {

			File walker = new File(EXEC_PATH);

			File symbol = new File(SYMBOL_DIR+"/libWWEImmortals.so");	

			boolean status_walker = walker.exists();
			boolean status_symbol = symbolFileExists(symbol);
			
			Log.d(TAG, "check if something is missing "
					+ (status_walker ? "walker exist " : "walker missing ")
					+ (status_symbol ? "symbol exist" : "symbol missing"));
			
			// True when the walker or the symbol file is absent, which forces a copy.
			return !status_walker || !status_symbol ;
		}

		public void copySymbols() {
			AssetManager assetManager = asm;

			Log.d(TAG, "start symbol checking.");

	          String filename;
	          InputStream in;
	          try {
	        	  String symbolParent = SYMBOL_ASSET_DIR+"/libWWEImmortals.so";
				// The first child of the symbol asset folder names the id subfolder; an entry
				// "symbols/libWWEImmortals.so/X" loses the prefix to "/X" and then its slash to
				// "X", and a bare "X" stays "X".
				String[] files = assetManager.list(symbolParent);
				// No id folder counts as a failed copy through the catch below.
				if (files.length < 1) {
					throw new IOException("symbols not found");
				}
				
				filename = files[0].replace(symbolParent, "").replace("/", "");
				
				Log.d(TAG, "symbol id" + files[0] + "->"+filename);
	        	  in = assetManager.open(SYMBOL_ASSET_DIR+"/libWWEImmortals.so/"+filename+"/libWWEImmortals.so.sym");
	          } catch (IOException e) {
	        	  mInitialized = 0;
	              Log.e(TAG, "Failed to get asset file list.", e);
	              return;
	          }
	          
	          

	          OutputStream out = null;
	          File outFile = new File(SYMBOL_DIR+"/libWWEImmortals.so/"+filename+"/libWWEImmortals.so.sym");
	          try {
	        	  // The whole symbol folder is wiped first, so id folders from an earlier version
	        	  // do not remain beside the new one.
	        	  if (needClear() || !outFile.exists()) {
	        		  
	        		  deleteDirectory(new File(SYMBOL_DIR));
	        		  
	        		  Log.d(TAG, "clear assets folder.");        		  
	        		  
	        		  outFile.getParentFile().mkdirs();
	        		  out = new FileOutputStream(outFile);
	        		  copyFile(in, out);
	        		  out.flush();
	        	  }
	          } catch (IOException e) {
	        	  mInitialized = 0;
	        	  // A partial symbol file would pass the missing-files check, so it is removed.
	        	  outFile.delete();
	        	  Log.e(TAG, "Failed to copy asset file: ", e);
        
	          } finally {
	        	  // The asset stream is closed here even when no copy was needed.
	        	  close(in);
	        	  close(out);
	          }
	      }

	      public void copyWalker() {
	    	  AssetManager asm = this.asm;
	          Log.d(TAG, "start dumpwalker checking.");
	          
	          InputStream in = null;
	          OutputStream out = null;
	          File outFile = new File(EXEC_PATH);

	        	// The old walker is deleted before a new copy is written over its path.
	        	if (needClear() || !outFile.exists()) {
	        		outFile.delete();
	          try {
	              in = asm.open(EXEC_NAME);
	              out = new FileOutputStream(outFile);
	              copyFile(in, out);
	              out.flush();
	          	}catch(IOException e) {
	        	  mInitialized = 0;
	        	  // A partial walker would pass the missing-files check, so it is removed.
	        	  outFile.delete();
	        	  Log.e(TAG, "Failed to copy asset file: ", e);
	          	} finally {
	        	  close(in);
	        	  close(out);
	          	}
	        } 
	      }

	      /**
	       * Failures are logged rather than thrown, so closing the second stream still runs after
	       * the first fails.
	       */
	      private void close(Closeable stream) {
	    	  if (stream != null) {
	    		  try {
	    			  stream.close();
	    		  } catch (IOException e) {
	    			  Log.e(TAG, "Failed to close a stream: ", e);
	    		  }
	    	  }
	      }
	      
	      /**
	       * Deletes files depth-first, then the folder itself; the result is that last delete, so
	       * a folder that did not exist gives false.
	       */
	      public boolean deleteDirectory(File directory) {
	    	    if(directory.exists()){
	    	        File[] files = directory.listFiles();
	    	        if(null!=files){
	    	            for(int i=0; i<files.length; i++) {
	    	                if(files[i].isDirectory()) {
	    	                    deleteDirectory(files[i]);
	    	                }
	    	                else {
	    	                    files[i].delete();
	    	                }
	    	            }
	    	        }
	    	    }
	    	    return(directory.delete());
	    	}

	      /**
	       * Copies in 1024-byte chunks until read returns -1; closing both streams is left to the
	       * caller.
	       */
	      private void copyFile(InputStream in, OutputStream out) throws IOException {
	          byte[] buffer = new byte[1024];
	          int read;
	          while((read = in.read(buffer)) != -1){
	            out.write(buffer, 0, read);
	          }
	      }

	      /**
	       * True while the stored version differs from the app's. run() stores the new version only
	       * after both copy steps succeed, so each step sees the change.
	       */
	      private boolean needClear() {
	    	  
	    	  // Starts true, so a first run with no stored version copies everything.
	    	  boolean clear = true;
	    	  
	          if(sp.contains(VERSION)) {
	        	  int version = sp.getInt(VERSION, 0);
	        	  if(version == mVersion) {
	        		  clear = false;
	        	  }
	          }
	          return clear;
	      }

	      private void updateVersion() {
	    	  SharedPreferences.Editor editor = sp.edit();
	          editor.putInt(VERSION, mVersion);   
	          
	          // commit writes synchronously, which is acceptable here because it runs on the
	          // worker thread.
	          editor.commit();
	      }
	    
	}

	/**
	 * Gives the first dump of the latest scan, or null when none was found or the list was
	 * cleared.
	 */
	public static String GetDumpFilePath(){
		Log.d(TAG, "dump file check"+ (lstFile == null? "null" :lstFile.size()+(lstFile.isEmpty() ? "" : ":"+lstFile.get(0))));
		if (lstFile == null) {
			return null;
		}
		if (lstFile.size() == 0) {
			return null;
		}
		return lstFile.get(0);
	}
	public static String GetRootDir(){
		return mRootDir;
	}

	/**
	 * Returns -1 while preparation is pending, else the upload flag; with no dumps CheckDump sets
	 * 0 and 1, so this returns 0.
	 */
	public static int GetDialogResult(){
		if(mInitialized == -1) return -1;
		
		return mIsUploadCrashInfo;
	}
	public static String GetSymbolFilePath() {
		Log.d(TAG, "symbol [ath " + SYMBOL_DIR);
		return SYMBOL_DIR;
	}
	
	/**
	 * Deletes each listed path that is still a regular file, then empties the list so
	 * GetDumpFilePath returns null.
	 */
	public static void DeleteDumpFile(){
		for (int i = 0; i < lstFile.size(); i++) {
			File file = new File(lstFile.get(i));
			if (file.isFile()) {
				if (file.exists()) {
					file.delete();
				}
			}
		}
		lstFile.clear();
	}

	/**
	 * Passes each line to every processor in the order added; if any returns false the thread
	 * stops at once and no endProcess runs.
	 */
	class Reader extends Thread {
		InputStream is;
		private List<ReaderLineProcessor> processors = new ArrayList<ReaderLineProcessor>();
		
		Reader(InputStream is) {
			this.is = is;
		}
		
		public void addProcessor(ReaderLineProcessor filter) {
			processors.add(filter);
		}

		public void run() {
			try {
				InputStreamReader inStreamReader = new InputStreamReader(is);
				BufferedReader br = new BufferedReader(inStreamReader);
				String line = null;
				// readLine gives null once the process closes the stream, which leads to the
				// endProcess calls.
				while ((line = br.readLine()) != null) {
					for(int i = 0, il = processors.size(); i < il; i++) {
						if(!processors.get(i).process(line)) {
							return;
						}
					}
				}
				for(int i = 0, il = processors.size(); i < il; i++) {
					processors.get(i).endProcess();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		} 
	}
	
	/**
	 * process returns false to stop reading; endProcess runs once after the last line.
	 */
	interface ReaderLineProcessor {
		public boolean process(String line);
		public void endProcess();
	}
	
	/**
	 * Builds a Java stack trace from the walker's labelled lines and reports it as a single error.
	 */
	class FlurryProcessor implements ReaderLineProcessor {
		private List<StackTraceElement> mStackTrace = new ArrayList<StackTraceElement>();
		
		public FlurryProcessor() {
			
		}
		
		public boolean process(String line) {
			
			final String label = "[immortals stack trace]::";

			String cls = "";
			String method = "";
			String file = "";
			int line_num = 0;

			if(line.startsWith(label)) {
				String[] rest = line.substring(label.length()).split("\\|");
				if(rest.length == 4) {
					cls = rest[0];
					method = rest[1];
					file = rest[2];
					line_num = Integer.parseInt(rest[3]);
					// Only a labelled line with all four fields is a frame.
					mStackTrace.add(new StackTraceElement(cls, method, file, line_num));
				}
			}

			// Always true, so every line of output is read.
			return true;
	    }
		
		public void endProcess() {
			// An error with no labelled lines is still reported, with an empty stack trace.
			Throwable jniCrash = new Throwable(THROW_NAME);
			jniCrash.setStackTrace(mStackTrace.toArray(new StackTraceElement[mStackTrace.size()]));
			FlurryAgent.onError(THROW_NAME, "Crash", jniCrash);
			// The dumps are deleted once reported, so a later scan does not find and report them
			// again.
			DumpManager.DeleteDumpFile();
			Log.e(TAG, "jni crash logging", jniCrash);
		}
	}
}
