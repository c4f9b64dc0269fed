/*
 * Keeps a local SQLite copy of news items in a news table, with an advertisements table created
 * alongside it. The static helpers each build a fresh helper on mediapunjab.db and forward to the
 * instance method for the same job, so callers need only a Context. Saving an item with a remote
 * image downloads a 150-pixel thumbnail on a background task, writes it as a JPEG on external
 * storage and stores that file's URI in place of the URL. Every insert is guarded by a post_id
 * lookup, and reads turn rows back into NewsModel objects by column position.
 */
package com.bellaro.mediapunjab.utils;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bellaro.mediapunjab.R;
import com.bellaro.mediapunjab.model.NewsModel;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.ExecutionException;

public class SqliteDatabase extends SQLiteOpenHelper {
    /**
     * The table names are used by onCreate and by every query. Renaming one here reaches only new
     * database files, because onUpgrade does nothing.
     */
    String NEWS_TABLE = "news";
    String ADS_TABLE = "advertisements";
    Context con;
    String databaseName;
    /**
     * Reassigned to a writable handle at the start of each instance method, and also used by the
     * background task in saveNewsToLocal.
     */
    SQLiteDatabase db;
    NewsModel newsModel;

    /**
     * Each static helper creates a new helper object, so no field state carries over between
     * calls.
     */
    public static void saveToLocalDB(NewsModel newsModel,Context context){
        new SqliteDatabase(context,"mediapunjab.db",null,1).saveNewsToLocal(newsModel);
    }

    public static boolean is_AlreadyExist(String post_id,Context context){
        return new SqliteDatabase(context,"mediapunjab.db",null,1).isAlreadyExisting(post_id);
    }

    public static void deleteNews(String post_id, Context context) {
        new SqliteDatabase(context,"mediapunjab.db",null,1).deleteNews(post_id);
    }

    public static ArrayList<NewsModel> getAllNews(Context context) {
        return new SqliteDatabase(context,"mediapunjab.db",null,1).getAllNews();
    }

    /**
     * super always gets the name mediapunjab.db, version 1 and no cursor factory. The databaseName
     * argument is only kept in the field, and the factory and version arguments go unused.
     */
    public SqliteDatabase(Context con, String databaseName, SQLiteDatabase.CursorFactory factory, int version) {
        super(con, "mediapunjab.db", null, 1);
        this.con = con;
        this.databaseName = databaseName;
        Log.e("",
                "--------------------------------------  MD PUNJAB DB ON CREATE -----------------------------------------");
    }


    /**
     * Runs only when the database file does not exist yet. Column order matters because getAllNews
     * reads by position.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // post_id is the primary key, so a second row with the same id cannot be stored.
        // saveNewsToLocal never fills page_id, and getAllNews reads neither page_id nor
        // savingTime.
        String CREATE_NEWS_TABLE =
                "CREATE TABLE "
                        + NEWS_TABLE
                        + "(" +
                        "page_id" + " int(250)," +
                        "title" + " varchar(600)," +
                        "description" + " varchar(600)," +
                        "image" + " varchar(600)," +
                        "urlToShare" + " varchar(600)," +
                        "post_id" + " varchar(600) PRIMARY KEY," +
                        "date" + " varchar(600)," +
                        "savingTime" + " varchar(600)" +
                        ")";

        String CREATE_ADS_TABLE =
                "CREATE TABLE "
                        + ADS_TABLE
                        + "(" +
                        "srno" + " varchar(250)," +
                        "ad_id" + " varchar(250)," +
                        "title" + " varchar(250)," +
                        "ad_imageurl" + " varchar(250)," +
                        "ad_uri" + " varchar(250)," +
                        "link_to_share" + " varchar(250)," +
                        "is_active" + " varchar(250)" +
                        ")";

        db.execSQL(CREATE_NEWS_TABLE);
        db.execSQL(CREATE_ADS_TABLE);

        Log.e("",
                "------------------------------------------------  DATABASE CREATED  ---------------------------------------------");
    }

    /**
     * When a thumbnail must be downloaded, the insert happens on the AsyncTask, so this method
     * returns before the row exists. A caller that checks is_AlreadyExist right afterwards may
     * still get false.
     */
    public void saveNewsToLocal(final NewsModel newsModel) {
        db = getWritableDatabase();
        final ContentValues values = new ContentValues();

        values.put("title", newsModel.getTitle());
        values.put("description", newsModel.getDescription());
        values.put("urlToShare", newsModel.getUrlToShare());
        values.put("post_id", newsModel.getPost_id());
        values.put("date",newsModel.getDate());
        // Milliseconds since the epoch, stored in a varchar column.
        values.put("savingTime",System.currentTimeMillis());

        // An image URL containing media_logo skips the download and is stored as the URL itself.
        if(!newsModel.getImage().contains("media_logo")){
            // The dialog is created on the calling thread from con, so con must be a Context able
            // to show a dialog. onPreExecute then swaps in the custom layout and a transparent
            // background.
            final ProgressDialog dialog= ProgressDialog.show(con,"","");
            if (!newsModel.getImage().contains("media_logo")) {
                // Download a thumbnail in the background and store it locally
                new AsyncTask<Void, Void,Void>(){
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        dialog.setContentView(R.layout.progress_dialog);
                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        dialog.show();
                    }

                    @Override
                    protected Void doInBackground(Void... params) {
                        Bitmap bitmap=null;
                        try {
                            // get() blocks until Glide has loaded the image and scaled it to 150
                            // by 150. That is why this runs in doInBackground.
                            bitmap = Glide.
                                    with(con).
                                    load(newsModel.getImage()).
                                    asBitmap().
                                    into(150, 150).
                                    get();

                            values.put("image", SaveImage(bitmap).toString());

                            // The lookup before each insert keeps the first saved copy of a post.
                            // A later save with the same post_id is dropped, not merged into the
                            // existing row.
                            if (!isAlreadyExisting(newsModel.getPost_id())) {
                                db.insert(NEWS_TABLE, null, values);
                            }
                        } catch (ExecutionException e) {
                            Log.e("SAVING IMAGE",e.getMessage());
                            values.put("image",newsModel.getImage());
                            if (!isAlreadyExisting(newsModel.getPost_id())) {
                                db.insert(NEWS_TABLE, null, values);
                            }
                        } catch (InterruptedException e) {
                            Log.e("SAVING IMAGE",e.getMessage());
                            values.put("image",newsModel.getImage());
                            if (!isAlreadyExisting(newsModel.getPost_id())) {
                                db.insert(NEWS_TABLE, null, values);
                            }
                        }catch (Exception e){
                            Log.e("SAVING IMAGE",e.getMessage());
                            values.put("image",newsModel.getImage());
                            if (!isAlreadyExisting(newsModel.getPost_id())) {
                                db.insert(NEWS_TABLE, null, values);
                            }
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        // Dismissed both when the save succeeded and when it fell back to the URL.
                        dialog.dismiss();
                    }
                }.execute();
            }else{
                Drawable d = con.getResources().getDrawable(R.drawable.drawer_logo);
                Bitmap bitmap = ((BitmapDrawable)d).getBitmap();

                values.put("image", SaveImage(bitmap).toString());

                if (!isAlreadyExisting(newsModel.getPost_id())) {
                    db.insert(NEWS_TABLE, null, values);
                }
            }
        }else{
            values.put("image",newsModel.getImage());
            if (!isAlreadyExisting(newsModel.getPost_id())) {
                db.insert(NEWS_TABLE, null, values);
            }
        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 90 into a media_punjab folder under external storage
     * and returns a file URI for it. The file name carries the current millisecond, and a file
     * with the same name is deleted first.
     */
    private Uri SaveImage(Bitmap finalBitmap) {

        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/media_punjab");
        // The mkdirs result is not checked. A folder that could not be made shows up later as a
        // failing FileOutputStream.
        myDir.mkdirs();
        String fname = "MediaPunjab-"+ System.currentTimeMillis()+".jpg";
        File file = new File (myDir, fname);
        if (file.exists ()) file.delete ();
        try {
            FileOutputStream out = new FileOutputStream(file);
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();

        } catch (Exception e) {
            e.printStackTrace();
            // The caller then keeps the remote image in place of a file that was not written.
            throw new RuntimeException(e);
        }

        return Uri.fromFile(file);
    }

    /**
     * The id is bound as a query argument rather than joined into the SQL text. Errors are printed
     * and swallowed, so a failed delete and deleting an absent id both return silently.
     */
    public void deleteNews(String post_id) {
        try {
            db = getWritableDatabase();
            String deleteQuery = "DELETE FROM " + NEWS_TABLE + " where post_id=?";
            db.execSQL(deleteQuery, new Object[]{post_id});

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns true when at least one row has this post_id, and since post_id is the primary key
     * that means exactly one title. On a query error it shows a toast and returns false.
     */
    public boolean isAlreadyExisting(String news_id) {
        db = getWritableDatabase();
        ArrayList<String> setList = new ArrayList<String>();
        try {
            String selectQuery = "SELECT title FROM " + NEWS_TABLE + " where post_id=?";
            Cursor cur = db.rawQuery(selectQuery, new String[]{news_id});

            if (cur.moveToFirst()) {
                do {
                    setList.add(cur.getString(0));
                    Collections.sort(setList);
                } while (cur.moveToNext());
            }
            cur.close();
            Log.e("", "");
        } catch (Exception e) {
            Toast.makeText(con, "Error encountered.", Toast.LENGTH_LONG).show();

        }
        Log.e("PAST RECORDS", setList.toString());

        return setList.size() > 0 ? true : false;
    }

    /**
     * There is no ORDER BY, so rows come back in SQLite's own order. An empty table gives an empty
     * list, and so does a query error, after a toast.
     */
    public ArrayList<NewsModel> getAllNews() {
        db = getWritableDatabase();
        ArrayList<NewsModel> setList = new ArrayList<NewsModel>();
        try {
            String selectQuery = "SELECT * FROM " + NEWS_TABLE;
            Cursor cur = db.rawQuery(selectQuery, null);

            if (cur.moveToFirst()) {
                Log.e("ALL DATA", cur.toString());
                do {
                    NewsModel model = new NewsModel();
                    // Indexes follow the CREATE TABLE order: title is 1 and date is 6, while index
                    // 0 (page_id) and index 7 (savingTime) are not copied into the model.
                    model.setTitle(cur.getString(1));
                    model.setDescription(cur.getString(2));
                    model.setImage(cur.getString(3));
                    model.setUrlToShare(cur.getString(4));
                    model.setPost_id(cur.getString(5));
                    model.setDate(cur.getString(6));
                    setList.add(model);
                } while (cur.moveToNext());
            }
            cur.close();
            Log.e("", "");
        } catch (Exception e) {
            Toast.makeText(con, "Error encountered.", Toast.LENGTH_LONG).show();

        }
        Log.e("PAST RECORDS", setList.toString());

        return setList;
    }

    /**
     * The version passed to super is fixed at 1, so this never runs. Any schema change made in
     * onCreate reaches only new installs.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {



    }
}
