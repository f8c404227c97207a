/*
 * Expands a rename template for each file. Each FormatToken supplies a regular expression and a
 * replacement; the static initializer joins all patterns into one alternation, and replaceTokens
 * finds matches in the template and splices each replacement into a StringBuilder, tracking how
 * far later offsets have shifted. buildNames applies this per file with a shared counter reset to
 * 1, and formatNames runs the work on a background executor and posts a map from each file to a
 * target path in its own parent.
 */
package mao.filebrowser.operations.rename;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.core.util.Pair;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mao.common.path.FileNames;
import mao.fileutils.FileUtils;
import mao.fileutils.PackageIcons;
import mao.fileutils.SizeFormat;
import mao.filebrowser.R;
import mao.filebrowser.ui.BaseApp;

import org.tallafen.node.Cancellation;
import org.tallafen.node.VfsPath;

public final class NameFormatter {

  /**
   * Order matters: replaceTokens uses the first token whose pattern matches the whole matched
   * text, and the combined pattern is compiled once, so tokens added after class initialisation
   * are never found.
   */
  public static final List<FormatToken> TOKENS = new ArrayList<>();
  private static final Pattern pattern;

  static {
    TOKENS.add(new FormatToken() {
      @Override
      public int replaceToken(int start, VfsPath file, StringBuilder name, Matcher m) {
        int s = start + m.start();
        int e = start + m.end();
        // Width is the length of the # run, zero-padded: with counter 7, "###" becomes "007"; with
        // counter 1234 it becomes "1234", wider than the run.
        String count = String.format(Locale.ENGLISH, "%0" + (e - s) + "d", counter++);
        name.replace(s, e, count);
        // Returns the new shift: the old one plus the growth, e.g. "##" replaced by "1234" adds 2.
        return start + count.length() - (e - s);
      }

      @Override
      public String getDescription() {
        return BaseApp.getAppResources().getString(R.string.format_number_desc);
      }

      @Override
      public String getPattern() {
        return "#+";
      }
    });
    TOKENS.add(new FormatToken() {
      @Override
      public int replaceToken(int start, VfsPath file, StringBuilder name, Matcher m) {
        name.replace(start + m.start(), start + m.end(), file.name);
        // The 2 is the length of every % pattern, so the result is the old shift plus the text's
        // growth.
        return start + file.name.length() - 2;
      }

      @Override
      public String getDescription() {
        return BaseApp.getAppResources().getString(R.string.format_name);
      }

      @Override
      public String getPattern() {
        return "%N";
      }
    });
    TOKENS.add(new FormatToken() {
      @Override
      public int replaceToken(int start, VfsPath file, StringBuilder name, Matcher m) {
        String filename = FileNames.getBaseName(file.name);
        name.replace(start + m.start(), start + m.end(), filename);
        return start + filename.length() - 2;
      }

      @Override
      public String getDescription() {
        return BaseApp.getAppResources().getString(R.string.format_prefix);
      }

      @Override
      public String getPattern() {
        return "%n";
      }
    });
    TOKENS.add(new FormatToken() {
      @Override
      public int replaceToken(int start, VfsPath file, StringBuilder name, Matcher m) {
        String ext = FileNames.getExtension(file.name);
        name.replace(start + m.start(), start + m.end(), ext);
        return start + ext.length() - 2;
      }

      @Override
      public String getDescription() {
        return BaseApp.getAppResources().getString(R.string.format_extension);
      }

      @Override
      public String getPattern() {
        return "%E";
      }
    });
    TOKENS.add(new FormatToken() {
      @Override
      public int replaceToken(int start, VfsPath file, StringBuilder name, Matcher m) {
        String size = String.format(Locale.ENGLISH, "%s", SizeFormat.format(file.getLength()));
        name.replace(start + m.start(), start + m.end(), size);
        return start + size.length() - 2;
      }

      @Override
      public String getDescription() {
        return BaseApp.getAppResources().getString(R.string.format_size);
      }

      @Override
      public String getPattern() {
        return "%S";
      }
    });
    TOKENS.add(new FormatToken() {
      @Override
      public int replaceToken(int start, VfsPath file, StringBuilder name, Matcher m) {
        // %tT gives a 24-hour HH:MM:SS time.
        String time = String.format(Locale.ENGLISH, "%tT", file.getLastModified());
        name.replace(start + m.start(), start + m.end(), time);
        return start + time.length() - 2;
      }

      @Override
      public String getDescription() {
        return BaseApp.getAppResources().getString(R.string.format_time);
      }

      @Override
      public String getPattern() {
        return "%T";
      }
    });
    TOKENS.add(new FormatToken() {
      @Override
      public int replaceToken(int start, VfsPath file, StringBuilder name, Matcher m) {
        // %tF gives year-month-day in ISO form.
        String time = String.format(Locale.ENGLISH, "%tF", file.getLastModified());
        name.replace(start + m.start(), start + m.end(), time);
        return start + time.length() - 2;
      }

      @Override
      public String getDescription() {
        return BaseApp.getAppResources().getString(R.string.format_date);
      }

      @Override
      public String getPattern() {
        return "%D";
      }
    });
    TOKENS.add(new FormatToken() {
      @Override
      public int replaceToken(int start, VfsPath file, StringBuilder name, Matcher m) {
        PackageInfo pi = PackageIcons.getApkInfo(BaseApp.getInstance(), file.buildPath());
        String text = "";
        // No package info or no version name replaces the token with empty text.
        if (pi != null && pi.versionName != null) {
          text = pi.versionName;
        }
        name.replace(start + m.start(), start + m.end(), text);
        return start + text.length() - 2;
      }

      @Override
      public String getDescription() {
        return BaseApp.getAppResources().getString(R.string.format_app_version);
      }

      @Override
      public String getPattern() {
        return "%V";
      }
    });
    TOKENS.add(new FormatToken() {
      @Override
      public int replaceToken(int start, VfsPath file, StringBuilder name, Matcher m) {
        PackageInfo pi = PackageIcons.getApkInfo(BaseApp.getInstance(), file.buildPath());
        String text = "";
        if (pi != null) {
          PackageManager pm = BaseApp.getInstance().getPackageManager();
          // Archive info has no source paths; setting them lets getApplicationLabel load the label
          // from the APK itself.
          pi.applicationInfo.sourceDir = file.buildPath();
          pi.applicationInfo.publicSourceDir = file.buildPath();
          text = pm.getApplicationLabel(pi.applicationInfo).toString();
        }
        name.replace(start + m.start(), start + m.end(), text);
        return start + text.length() - 2;
      }

      @Override
      public String getDescription() {
        return BaseApp.getAppResources().getString(R.string.format_app_name);
      }

      @Override
      public String getPattern() {
        return "%A";
      }
    });
    TOKENS.add(new FormatToken() {
      @Override
      public int replaceToken(int start, VfsPath file, StringBuilder name, Matcher m) {
        PackageInfo pi = PackageIcons.getApkInfo(BaseApp.getInstance(), file.buildPath());
        String pkg = "";
        if (pi != null) {
          pkg = pi.packageName;
        }
        name.replace(start + m.start(), start + m.end(), pkg);
        return start + pkg.length() - 2;
      }

      @Override
      public String getDescription() {
        return BaseApp.getAppResources().getString(R.string.format_package_name);
      }

      @Override
      public String getPattern() {
        return "%P";
      }
    });


    // Joins the patterns as "#+|%N|%n|..." in TOKENS order; the substring drops the trailing '|'.
    StringBuilder patternString = new StringBuilder(64);
    for (FormatToken token : TOKENS) {
      patternString.append(token.getPattern());
      patternString.append('|');
    }
    pattern = Pattern.compile(patternString.substring(0, patternString.length() - 1));
  }

  private static void replaceTokens(VfsPath file, StringBuilder name) {
    int delta = 0;
    // The matcher reads a copy: its offsets are those of the template, which delta maps onto name.
    Matcher m = pattern.matcher(name.toString());
    while (m.find()) {
      // Replacements so far changed only text before this match, so shifting the template offsets
      // by delta finds the same token in name. E.g. for "%N_#" and a.txt, %N grows by 3, so the #
      // at 3 is read at 6.
      CharSequence group = name.subSequence(delta + m.start(), delta + m.end());
      boolean found = false;
      for (FormatToken token : TOKENS) {
        if (group.toString().matches(token.getPattern())) {
          delta = token.replaceToken(delta, file, name, m);
          found = true;
          break;
        }
      }
      // Raised when no token's pattern matches the whole matched text.
      if (!found) {
        throw new NullPointerException("no match function");
      }
    }
  }

  /**
   * Static and shared by every call; each # run advances it once, so a template with two runs
   * advances it twice per file.
   */
  private static int counter = 0;

  private static ArrayList<Pair<VfsPath, String>> buildNames(List<VfsPath> files, CharSequence fmt) {
    // Reset so each build numbers files from 1.
    counter = 1;
    ArrayList<Pair<VfsPath, String>> names = new ArrayList<>();
    for (VfsPath file : files) {
      // The root path gets no entry and so never appears in the result.
      if (file.pathEquals(Cancellation.root())) {
        continue;
      }
      StringBuilder name = new StringBuilder(fmt);
      replaceTokens(file, name);
      names.add(new Pair<>(file, name.toString()));
    }
    return names;
  }

  /**
   * Returns at once; the LiveData gets a value only when fmt is non-empty and the computation
   * finishes.
   */
  public static LiveData<Map<VfsPath, VfsPath>> formatNames(final List<VfsPath> files,
                                                            final CharSequence fmt,
                                                            final NameReplacer outter) {
    MutableLiveData<Map<VfsPath, VfsPath>> updates = new MutableLiveData<>();
    if (!TextUtils.isEmpty(fmt)) {
      BaseApp.getExecutors().scheduled.execute(
          () -> computeNames(files, fmt, outter, updates));
    }
    return updates;
  }

  private static void computeNames(List files, CharSequence fmt,
                                   NameReplacer outter,
                                   MutableLiveData updates) {

    Map<VfsPath, VfsPath> targets = new LinkedHashMap<>();
    ArrayList<Pair<VfsPath, String>> names = buildNames(files, fmt);
    for (Pair<VfsPath, String> pair : names) {
      // Files whose template expands to nothing are skipped.
      if (TextUtils.isEmpty(pair.second)) {
        continue;
      }
      String newName = pair.second;
      if (outter != null) {
        // The optional replacer edits each expanded name before it becomes a path.
        newName = outter.replace(newName);
      }
      VfsPath file = pair.first;
      // An empty result from the replacer ends the whole computation without posting, so observers
      // get no map.
      if (TextUtils.isEmpty(newName)) {
        return;
      }

      // The target stays in the file's parent directory and passes through
      // FileUtils.resolveUniqueName; the LinkedHashMap keeps input order.
      targets.put(file, FileUtils.resolveUniqueName(file.parent.resolve(newName)));
    }
    // postValue lets this background thread hand the map to main-thread observers.
    updates.postValue(targets);

  }

  public interface NameReplacer {
    String replace(String s);
  }

  /**
   * replaceToken gets the current shift as start and returns the new shift; getPattern is a
   * regular expression matched against the whole token text.
   */
  public interface FormatToken {
    int replaceToken(int start, VfsPath file, StringBuilder name, Matcher m);

    String getDescription();

    String getPattern();
  }

}
