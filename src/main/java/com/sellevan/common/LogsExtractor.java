/*
 * Receives a broadcast naming a target package and a list of file paths relative to the app's
 * files directory. When the sign extra matches a fixed string, it broadcasts back to that package
 * with content URIs for those files that exist. onReceive checks the extras, extract_data builds
 * the reply and grants read access per URI, and extract_file keeps each path inside the files
 * directory and turns it into a FileProvider URI. The outcome goes back as broadcast result data:
 * "Success", "Invalid sign" or the exception text.
 */
package com.sellevan.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class LogsExtractor extends BroadcastReceiver {

    private static final String TAG = "LogExtract";

    private static final String SIGN_KEY = "sign";
    private static final String PACKAGE_KEY = "package";
    private static final String FILES_LIST_KEY = "files";

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved before the prefix
     * test. A separator is appended so a sibling directory such as "files2" does not pass for
     * "files". An IOException while resolving counts as outside.
     */
    private static boolean is_inside_dir(File dir, File file) {
        try {
            String dir_path = dir.getCanonicalPath();
            String file_path = file.getCanonicalPath();
            return file_path.startsWith(dir_path.endsWith(File.separator) ? dir_path : dir_path + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns null when the path leaves the files directory or the file does not exist;
     * extract_data skips nulls. getUriForFile throws if no provider with this authority covers the
     * file, and that exception ends up in onReceive's catch.
     */
    private Uri extract_file(Context context, String f) {
        File files_dir = context.getApplicationContext().getFilesDir();
        File file = new File(files_dir, f);

        if (!is_inside_dir(files_dir, file)) {
            Log.e(TAG, "file outside files dir " + f);
            return null;
        }

        if (file.exists()) {
            String package_name = context.getApplicationContext().getPackageName();

            // Makes the file readable by everyone (ownerOnly false), on top of the URI grant made
            // by the caller.
            file.setReadable(true, false);

            return FileProvider.getUriForFile(context.getApplicationContext(),
                    package_name + ".fileprovider", file);
        }
        else {
            Log.e(TAG, "file not exists " + f);
        }

        return null;
    }

    /**
     * Files that fail extract_file are dropped, so the reply can carry fewer URIs than requested,
     * even none, and it is still sent.
     */
    private void extract_data(Context context, String package_name, ArrayList<String> files) {
        Intent res_intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        // Replaces the ACTION_SEND_MULTIPLE action set by the constructor, so receivers match on
        // this custom action.
        res_intent.setAction("com.sellevan.log_extract.LOGS");

        ArrayList<Uri> uris = new ArrayList<Uri>(files.size());

        for (String file : files) {
            Log.i(TAG, "extract file " + file);
            Uri uri = extract_file(context, file);
            if (uri != null) {
                uris.add(uri);
                // Grants the target package read access to each URI one by one.
                context.grantUriPermission(package_name, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }

        res_intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        res_intent.setPackage(package_name);
        // Tells the receiver which package sent the files.
        res_intent.putExtra(PACKAGE_KEY, context.getApplicationContext().getPackageName());
        res_intent.putParcelableArrayListExtra(FILES_LIST_KEY, uris);

        context.getApplicationContext().sendBroadcast(res_intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "onReceive");
        try {
            Bundle extras = intent.getExtras();

            if (extras == null) {
                Log.e(TAG, "Extras are null");
                return;
            }

            // An absent sign falls back to "invalid", so only an explicitly matching value goes on
            // to extraction.
            CharSequence sign = extras.getCharSequence(SIGN_KEY, "invalid");

            if (sign != null && sign.equals("rbx.sign.valid")) {
                // A missing package or files extra throws a NullPointerException, either from
                // toString or from files.size() in extract_data; the catch below reports it as
                // result data.
                extract_data(context,
                             extras.getCharSequence(PACKAGE_KEY).toString(),
                             extras.getStringArrayList(FILES_LIST_KEY));
                setResultData("Success");
            } else {
                Log.e(TAG, "invalid sign");
                setResultData("Invalid sign");
            }

        } catch (Exception e) {
            // Any failure is logged and returned to the sender as its text instead of crashing the
            // receiver.
            Log.e(TAG,"Exception: "+ e.toString());
            setResultData(e.toString());
        }
    }

}
