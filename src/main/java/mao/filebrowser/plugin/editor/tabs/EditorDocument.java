/*
 * Holds one open editor tab: its path, the loaded text document, the encoding, the language mode
 * and the modified flag, all exposed as bindable properties. Each load method marks the tab as
 * loading, clears the error, and reads on the scheduled executor into a loader sized from the file
 * length. After reading, whether or not it succeeded, the loader becomes the document, any
 * exception is kept in error, and this object is posted to the returned LiveData. The loading and
 * encoding flags are updated on the main thread. Loads are skipped once a document exists, and
 * saving writes the view's text back in the same encoding.
 */
package mao.filebrowser.plugin.editor.tabs;

import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import androidx.databinding.BaseObservable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.ibm.icu.text.CharsetDetector;
import com.ibm.icu.text.CharsetMatch;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

import commons.text.Document;
import commons.text.ScintillaLoader;
import commons.text.ScintillaSpannable;
import commons.text.SelectionUtils;
import commons.text.TextView;
import mao.filebrowser.plugin.editor.syntax.SyntaxStyles;
import mao.filebrowser.ui.BaseApp;
import mao.filebrowser.ui.ThemedActivity;
import mao.fileutils.AppExecutors;
import mao.fileutils.ErrorDialogs;

import org.tallafen.node.IoUtils;
import org.tallafen.node.VfsPath;

public final class EditorDocument extends BaseObservable {
/**
 * Shared by all instances: scheduled runs the file work and mainThread runs the binding updates.
 */
private static final AppExecutors executors = BaseApp.getExecutors();

/**
 * Volatile because these three fields are written or read both on the scheduled thread and on the
 * main thread.
 */
public volatile Document document;
public volatile Exception error;
public volatile String encoding;
/**
 * An empty mode makes applyEditorSettings detect the language from the file name.
 */
public String mode;
public boolean loading;
public VfsPath path;
public boolean modified;
/**
 * Passed to SelectionUtils.setSelection in applyEditorSettings.
 */
public int indent = 1;

public EditorDocument(VfsPath p) {
	path = p;
}

/**
 * Reads using the current encoding, or UTF-8 when none is set. If a document is already attached,
 * nothing is scheduled and the returned LiveData never receives a value.
 */
public LiveData<EditorDocument> loadAsync(TextView textView) {
	MutableLiveData<EditorDocument> result = new MutableLiveData<>();
	if (document == null) {
		setLoading(true);
		error = null;
		executors.scheduled.execute(() -> readFile(textView, result));
	}
	return result;
}

private void readFile(TextView textView, MutableLiveData<EditorDocument> result) {
	ScintillaLoader loader =
		textView.createLoader(path.getLength() + 1000);
	InputStream stream = null;
	try {
		stream = path.openInputStream();
		Reader reader = new InputStreamReader(stream, encoding != null ? encoding : "UTF-8");
		copyStream(reader, textView.openWriter(loader));
	} catch (Exception e) {
		error = e;
		// Closes the stream only on failure, because on success copyStream has already closed the
		// reader that wraps it.
		IoUtils.closeQuietly(stream);
	}
	// Posted to the main thread because setLoading notifies bindings; the document is set from
	// this background thread right after.
	executors.mainThread.execute(this::stopLoading);
	// Text read before an error still becomes the document, and setDocument releases the previous
	// one.
	setDocument(TextView.toDocument(loader));
	result.postValue(this);
}

private void stopLoading() {
	setLoading(false);
}

/**
 * Like loadAsync, but guesses the charset from the bytes and then stores it as the encoding, so a
 * later save writes the same charset.
 */
public LiveData<EditorDocument> loadDetectingCharset(TextView textView) {
	MutableLiveData<EditorDocument> result = new MutableLiveData<>();
	if (document == null) {
		setLoading(true);
		error = null;
		executors.scheduled.execute(() -> readWithDetection(textView, result));
	}
	return result;
}

private void readWithDetection(TextView textView, MutableLiveData<EditorDocument> result) {
	ScintillaLoader loader =
		textView.createLoader(path.getLength() + 1000);
	String charset = "UTF-8";
	InputStream stream = null;
	try {
		// Buffered so that detectCharset can inspect the leading bytes and still leave them for
		// the reader.
		stream = new BufferedInputStream(path.openInputStream());
		charset = detectCharset(stream);
		Reader reader = new InputStreamReader(stream, charset);
		copyStream(reader, textView.openWriter(loader));
	} catch (Exception e) {
		error = e;
		IoUtils.closeQuietly(stream);
	}
	// Stays UTF-8 if opening the stream or detecting the charset throws.
	final String finalCharset = charset;
	executors.mainThread.execute(() -> onTextLoaded(finalCharset));
	setDocument(TextView.toDocument(loader));
	result.postValue(this);
}

private void onTextLoaded(String charset) {
	setEncoding(charset);
	setLoading(false);
}

/**
 * Releases the previous document before replacing it; passing null releases it and leaves nothing
 * attached.
 */
public void setDocument(Document newDocument) {
	if (document != null) {
		document.release();
	}
	document = newDocument;
}

/**
 * Reads from a content Uri through the front activity's ContentResolver instead of from path, but
 * the loader is still sized from path's length.
 */
public LiveData<EditorDocument> loadUriAsync(TextView textView, Uri uri) {
	MutableLiveData<EditorDocument> result = new MutableLiveData<>();
	if (document == null) {
		setLoading(true);
		error = null;
		executors.scheduled.execute(() -> readUri(textView, uri, result));
	}
	return result;
}

private void readUri(TextView textView, Uri uri, MutableLiveData<EditorDocument> result) {
	ScintillaLoader loader =
		textView.createLoader(path.getLength() + 1000);
	String charset = "UTF-8";
	InputStream stream = null;
	try {
		ContentResolver cr = ThemedActivity.current.getContentResolver();
		stream = new BufferedInputStream(cr.openInputStream(uri));
		charset = detectCharset(stream);
		Reader reader = new InputStreamReader(stream, charset);
		copyStream(reader, textView.openWriter(loader));
	} catch (Exception e) {
		error = e;
		IoUtils.closeQuietly(stream);
	}
	final String finalCharset = charset;
	executors.mainThread.execute(() -> onUriLoaded(finalCharset));
	setDocument(TextView.toDocument(loader));
	result.postValue(this);
}

private void onUriLoaded(String charset) {
	setEncoding(charset);
	setLoading(false);
}

/**
 * Copies in chunks of 32768 chars (8192 * 4) until read returns -1. Both streams are always closed.
 * A failure closing the output, which writes out its last text, reaches the caller; a failure
 * closing the input is swallowed.
 */
private static void copyStream(Reader input, Writer output) throws IOException {
	try {
		int len;
		int bs = 8192 * 4;
		char[] buffer = new char[bs];
		while ((len = input.read(buffer, 0, bs)) != -1) {
			output.write(buffer, 0, len);
		}
		output.close();
	} finally {
		try {
			input.close();
		} catch (Exception e) {}
		try {
			output.close();
		} catch (Exception e) {}
	}
}

/**
 * Attaches a fresh document created by the text view.
 */
public void attachDocument(TextView textView) {
	setDocument(textView.newDocument());
}

/**
 * Unlike the loads, saving always runs, even when no document is attached.
 */
public LiveData<EditorDocument> saveAsync(TextView textView) {
	final MutableLiveData<EditorDocument> result = new MutableLiveData<>();
	setLoading(true);
	error = null;
	executors.scheduled.execute(() -> writeFile(textView, result));
	return result;
}

private void writeFile(TextView textView, MutableLiveData<EditorDocument> result) {
	try {
		ScintillaSpannable content = (ScintillaSpannable) textView.text;
		// Decodes the view's content in the spannable's own charset and re-encodes it in the
		// document's encoding, so saving converts between the two.
		Reader reader = new InputStreamReader(content.new ContentStream(), ScintillaSpannable.CHARSET);
		Writer writer = new BufferedWriter(new OutputStreamWriter(
			path.openOutputStream(), encoding != null ? encoding : "UTF-8"));
		copyStream(reader, writer);
		// Reached only after a complete copy; skipped when copyStream throws.
		path.refresh();
	} catch (Exception e) {
		error = e;
	}
	executors.mainThread.execute(this::stopSaving);
	result.postValue(this);
}

private void stopSaving() {
	setLoading(false);
}

/**
 * An empty mode picks a lexer from the file name; otherwise the named mode is applied. The
 * language applied becomes the mode. Any failure is shown in an error dialog instead of
 * propagating.
 */
public void applyEditorSettings(TextView textView) {
	BaseApp app = BaseApp.getInstance();
	SharedPreferences pref = app.getEditorPreferences();
	try {
		String head;
		if (TextUtils.isEmpty(mode)) {
			head = SyntaxStyles.detectLanguage(textView, path.name, pref.getAll());
		} else {
			head = SyntaxStyles.applyLexer(textView, mode, pref.getAll());
		}
		setMode(head);
		
		textView.updateLineNumbers();
		SelectionUtils.setSelection(textView.getEditableText(), indent);
	} catch (Exception e) {
		ErrorDialogs.showError(ThemedActivity.current, e.getMessage());
	}
}

/**
 * Falls back to UTF-8 unless the check returns a match whose confidence exceeds 70. Detection needs mark
 * support, so a stream without it is wrapped first.
 */
private static String detectCharset(InputStream stream) throws IOException {
	CharsetDetector check = new CharsetDetector();
	check.setText(!stream.markSupported() ? new BufferedInputStream(stream) : stream);
	CharsetMatch match = check.detect();
	if (match != null && match.getConfidence() > 70) {
		return match.getName();
	} else {
		return "UTF-8";
	}
}

/**
 * Notifies only on an actual change, so repeated calls with the same value fire nothing.
 */
private void setLoading(boolean t) {
	if (loading != t) {
		loading = t;
		notifyPropertyChanged(90);
	}
}

/**
 * Example: a file named notes.txt with modified set gives the title notes.txt*.
 */
public String getTitle() {
	return modified ? path.name + "*" : path.name;
}

/**
 * Fires a title change only when the flag changes.
 */
public void setModified(boolean newModified) {
	if (modified != newModified) {
		modified = newModified;
		notifyPropertyChanged(46);
	}
}

public void setMode(String newMode) {
	// A null result from detection or from the lexer keeps the previous mode.
	if (newMode == null || newMode.equals(mode)) {
		return;
	}
	mode = newMode;
	notifyPropertyChanged(11);
}

public void setEncoding(String newEncoding) {
	// Null is ignored, so an unknown value never overwrites an encoding that is already set.
	if (newEncoding == null) return;
	
	if (!newEncoding.equals(encoding)) {
		encoding = newEncoding;
		notifyPropertyChanged(56);
	}
}

/**
 * Two tabs are equal when their paths are path-equal; no other field is compared.
 */
@Override public boolean equals(Object o) {
	if (this == o) return true;
	if (o == null || getClass() != o.getClass()) return false;
	
	EditorDocument that = (EditorDocument) o;
	
	return path.pathEquals(that.path);
}
/**
 * Hashes the path alone, the same single field that equals compares.
 */
@Override public int hashCode() {
	return path.hashCode();
}
}
