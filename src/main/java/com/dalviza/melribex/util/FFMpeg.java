/*
 * Builds an ffmpeg command line one option at a time and runs it as a native binary unpacked from
 * the app assets. Each option method appends its flag and value to a shared argument list and
 * returns the same object, so calls can be chained. execute joins the binary path and the
 * arguments into a single space-separated command and hands it to IO.exec. It does not reset the
 * list, so call clear before building the next command. getFFMpeg and getSilenceAudio copy assets
 * into a "bin" directory under the app files directory when needed.
 */
package com.dalviza.melribex.util;

import android.content.Context;
import android.util.Log;

import com.dalviza.melribex.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class FFMpeg {
  private static final String TAG = FFMpeg.class.getSimpleName();
  
  /**
   * Arguments in the order they were added; execute places them after the binary path exactly as
   * stored.
   */
  private List<String> args;
  private Context context = null;
  private File installDirectory;
  
  public FFMpeg(Context context)
  {
    this.context = context;
    // The directory is only created later, by getInstallDirectory, not here.
    this.installDirectory = new File(context.getFilesDir(), "bin");
    // Starts with an empty list so the option methods can append straight away.
    clear();
  }
  
  /**
   * Clears the args
   */
  public FFMpeg clear()
  {
    // A new list replaces the old one, so earlier arguments are dropped.
    args = new ArrayList<String>();
    return this;
  }
  
  public FFMpeg addArgs(String ...args)
  {
    for(String arg : args) {
      this.args.add(arg);
    }
    return this;
  }
  
  public FFMpeg audioFilter(String filter) {
    return addArgs("-af", filter);
  }

  public FFMpeg logLevel(String arg) {
    return addArgs("-v", arg);
  }
  
  public FFMpeg keyFrameInterval(String interval) {
    return addArgs("-g", interval);
  }
  
  public FFMpeg debug(String flags) {
    return addArgs("-debug", flags);
  }
  
  public FFMpeg report() {
    return addArgs("-report");
  }
  
  public FFMpeg frameRate(String rate) {
    return addArgs("-r", rate);
  }
  
  public FFMpeg qScale(String scale) {
    return addArgs("-qscale", scale);
  }
  
  public FFMpeg videoFrames(String frames) {
    return addArgs("-vframes", frames);
  }
  
  public FFMpeg sourceFormat(String format) {
    return addArgs("-f", format);
  }
  
  public FFMpeg inputFile(String file) {
    // Each space in the path becomes a backslash followed by a space, because execute separates
    // arguments with plain spaces; for example "my clip.mp4" is added as "my\ clip.mp4".
    return addArgs("-i", file.replaceAll(" ", "\\ "));
  }

  public FFMpeg overwriteOutput() {
    return addArgs("-y");
  }

  public FFMpeg dontOverwriteOutput() {
    return addArgs("-n");
  }

  public FFMpeg codec(String codec) {
    return addArgs("-c", codec);
  }

  public FFMpeg preset(String preset) {
    return addArgs("-pre", preset);
  }

  public FFMpeg duration(String duration) {
    return addArgs("-t", duration);
  }
  
  public FFMpeg filesizeLimit(String limit) {
    return addArgs("-fs", limit);
  }
  
  public FFMpeg timerOffset(String offset) {
    return addArgs("-ss", offset);
  }
  
  public FFMpeg inputTimerOffset(String offset) {
    return addArgs("-itsoffset", offset);
  }
  
  public FFMpeg inputTimerScale(String scale) {
    return addArgs("-itsscale", scale);
  }

  public FFMpeg timestamp(String timestamp) {
    return addArgs("-timestamp", timestamp);
  }

  public FFMpeg metaData(String ... kv) {
    // Arguments must come in pairs; an odd count throws before anything is added, so the list is
    // never left half-filled.
    if ((kv.length % 2 != 0)) {
      throw new FFMpegException("metaData takes pairs (kv.length % 2 !=0)");
    }
    
    for (int i = 0; i < kv.length; i+=2) {
      // Each pair is added as two arguments with no flag in front; for example ("a","b","c","d")
      // appends a, b, c, d.
      addArgs(kv[i], kv[i + 1]);
    }
    return this;
  }
  
  public FFMpeg dataFrames(String number) {
    return addArgs("-dframes", number);
  }

  public FFMpeg timeLimit(String limit) {
    return addArgs("-timelimit", limit);
  }

  public FFMpeg target(String target) {
    return addArgs("-target", target);
  }

  public FFMpeg exitOnError() {
    return addArgs("-xerror");
  }
  
  public FFMpeg framesToRecord(String num) {
    return addArgs("-frames", num);
  }
  
  public FFMpeg tag(String tag) {
    return addArgs("-tag", tag);
  }
  
  public FFMpeg filter(String filter) {
    return addArgs("-filter", filter);
  }

  public FFMpeg stats() {
    return addArgs();
  }

  public FFMpeg attach(String filename) {
    return addArgs("-attach", filename);
  }

  public FFMpeg dumpAttachment(String filename) {
    return addArgs("-dump_attachment", filename);
  }

  public FFMpeg bitStreamFilters(String ... filters) {
    addArgs("-bsf");
    // The filter names are joined with commas into one value after "-bsf"; for example ("x","y")
    // gives "x,y", and no filters gives an empty value.
    StringBuilder buff = new StringBuilder();
    for (int i=0; i< filters.length; i++) {
      if (i!=0) buff.append(",");
      buff.append(filters[i]);
    }
    return addArgs(buff.toString());
  }
  
  public FFMpeg dataCodec(String codec) {
    return addArgs("-dcodec", codec);
  }
  
  public FFMpeg audioCodec(String codec) {
    return addArgs("-acodec", codec);
  }
  
  public FFMpeg audioBitRate(String rate) {
    return addArgs("-b:a", rate);
  }
  
  public FFMpeg videoBitRate(String rate) {
    return addArgs("-b:v", rate);
  }
  
  public FFMpeg videoCodec(String codec) {
    return addArgs("-vcodec", codec);
  }
  
  public FFMpeg copy() {
    return addArgs("-copy");
  }
  
  public FFMpeg map(String file, String stream, String syncFile, String syncStream) {
    // Builds "file.stream:syncFile.syncStream"; for example ("0","1","1","0") gives "0.1:1.0".
    return addArgs("-map", file+"."+stream+":"+syncFile+"."+syncStream);
  }
  
  public FFMpeg map(String file, String stream) {
    return addArgs("-map", file+":"+stream);
  }
 
  public FFMpeg mapChapters(String inputFile) {
    return addArgs("-map_chapters", inputFile);
  }
  
  public FFMpeg benchMark() {
    return addArgs("-benchmark");
  }
  
  public FFMpeg dump() {
    return addArgs("-dump");
  }

  public FFMpeg hex() {
    return addArgs("-hex");
  }
  
  public FFMpeg readInputAtNativeFrameRate() {
    return addArgs("-re");
  }
  
  public FFMpeg loop(String number) {
    return addArgs("-loop", number);
  }
  
  public FFMpeg loop() {
    return addArgs("-loop");
  }

  public FFMpeg shortest() {
    return addArgs("-shortest");
  }
  
  public FFMpeg outputFile(String output) {
    // The output path gets no flag; its spaces are escaped the same way as in inputFile.
    return addArgs(output.replaceAll(" ", "\\ "));
  }
  
  public FFMpeg frameSize(String size) {
    return addArgs("-s", size);
  }
  
  public FFMpeg frameSize(String width, String height) {
    // For example ("640","480") becomes "-s 640x480".
    return frameSize(width+"x"+height);
  }
  
  public void execute() throws FFMpegException
  {
    // Any non-zero exit code is treated as a failure.
    execute(true);
  }
  
  public void execute(boolean throwOnBadExitValue) throws FFMpegException
  {
    // Calling getFFMpeg here may copy the binary out of the assets first, so the first call can be
    // slower.
    StringBuilder buff = new StringBuilder().append(getFFMpeg().getAbsolutePath());
    
    for (String arg : args) {
      buff.append(" ").append(arg);
    }
    
    int exit;
    try {
      Log.d(TAG, "Executing: "  + buff.toString());
      exit = IO.exec(buff.toString());
    } catch (IOException e) {
      throw new FFMpegException(e);
    } catch (InterruptedException e) {
      // Sets the interrupt flag again before wrapping the exception, so callers further up can
      // still see that the thread was interrupted.
      Thread.currentThread().interrupt();
      throw new FFMpegException(e);
    }

    // When the flag is false, the exit code is ignored and the call returns normally.
    if (throwOnBadExitValue && exit != 0) {
      Log.e(TAG, "Bad exit code from ffmpeg (" +buff.toString() +"): " +exit);
      throw new FFMpegException("Bad exit code: " + exit);
    }
  }
  
  public File getInstallDirectory()
  {
    // Creates the directory on first use, so every caller can write into it.
    if (!installDirectory.exists()) installDirectory.mkdirs();
    return installDirectory;
  }
  
  public File getSilenceAudio() throws IOException
  {
    try {
      File silence = new File(getInstallDirectory(), "silence.mp3");
      // The asset is copied again when the file is missing or empty, which covers a copy that was
      // left unfinished earlier.
      if (!silence.exists() || silence.length() == 0) {
        FileOutputStream ops = null;
        InputStream ips = null;
        try {
          ops = new FileOutputStream(silence, false);
          ips = context.getAssets().open("silence.mp3");
          IO.copy(ips, ops);
          ops.flush();
        } finally {
          if (ips != null) ips.close();
          if (ops != null) ops.close();
        }
      }
      return silence;
    } catch (Exception e) {
      // Every failure, including I/O errors, reaches the caller as the unchecked FFMpegException.
      throw new FFMpegException(e);
    }
  }
  
  public File getFFMpeg() throws FFMpegException
  {
    try {
      final File ffmpeg = new File(getInstallDirectory(), "ffmpeg");
      final int ffmpegNumber = context.getResources().getInteger(R.integer.fg_ffmpeg_number);
      
      // The binary is copied again when the file is missing or when the number stored in Prefs
      // differs from the integer resource, so raising that resource makes installed copies
      // refresh.
      if (!ffmpeg.exists() || Prefs.getFfmpegNumber() != ffmpegNumber) {
        InputStream ips = null;
        FileOutputStream ops = null;
        try {
          ips = context.getAssets().open("ffmpeg");
          ops = new FileOutputStream(ffmpeg, false);
          IO.copy(ips,ops);
          ops.flush();
        } finally {
          if (ips != null) ips.close();
          if (ops != null) ops.close();
        }
        
        // The number is only stored after a complete copy, so a copy that fails is tried again on
        // the next call.
        Prefs.setFfmpegNumber(ffmpegNumber);
      }
      
      // Permissions are set on every call, not only after a copy, so the file stays executable.
      IO.chmod(ffmpeg, "700");
      return ffmpeg;
    } catch (Exception e) {
      throw new FFMpegException(e);
    }
  }
  
  public class FFMpegException extends RuntimeException {
    public FFMpegException(String message) {
      super(message);
    }
    
    public FFMpegException(String message, Exception e) {
      super(message, e);
    }
    
    public FFMpegException(Exception e) {
      super(e);
    }
  }
}
