/*
 * Manages the "silax_gifs" folder under the public Downloads directory: downloadGif queues files
 * there through the system DownloadManager, listGifFiles returns the newest ones and deleteAllGifs
 * clears it. Other helpers pick items of a given class out of IFlexItem lists, delete a post's own
 * GIF file, read image bounds and test whether text looks like JSON. A one-shot bookmark-changed
 * flag is also set and consumed through PrefHelper's temp store.
 */
package core.app.util;

import android.app.DownloadManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import core.app.adapter.item.GifItem;
import core.app.data.base.IFlexItem;
import core.app.data.post.Post;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class GifFiles {
    /**
     * Deletes only plain files in the folder, not subfolders, and returns how many deletions
     * succeeded; a missing folder gives 0.
     */
    public static int deleteAllGifs(){
        File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File targetDir = new File(downloadDir.getAbsolutePath() + File.separator + "silax_gifs");
        if(!targetDir.exists())
            return 0;

        File[] files = targetDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.isFile();
            }
        });

        if(files != null && files.length > 0){
            int count = 0;
            for (File f : files){
                boolean success = f.delete();
                if(success){
                    count++;
                }
            }

            return count;
        }

        return 0;
    }

    /**
     * Returns null, not an empty list, when CoreUtils.isNotEmpty rejects the input. Otherwise it
     * returns the matching items in their original order, possibly none.
     */
    public static <T> List<T> filterByType(List<? extends IFlexItem> list, Class<T> type){
        if(!CoreUtils.isNotEmpty(list)){
            return null;
        }

        List<T> result = new ArrayList<>();
        for (IFlexItem item : list){
            if(type.isInstance(item)){
                result.add(type.cast(item));
            }
        }

        return result;
    }

    /**
     * Scans from startPos, which must be a valid index, and stops once max matches are collected,
     * e.g. for items [A, B, A, A] with type A, start 1 and max 2 it returns the items at indices 2
     * and 3.
     */
    public static <T> List<T> takeByType(List<? extends IFlexItem> list, Class<T> type, int startPos, int max){
        if(!CoreUtils.isNotEmpty(list) || !(startPos >= 0 && startPos <= (list.size() - 1))){
            return null;
        }

        List<T> result = new ArrayList<>();
        for (int i = startPos; i < list.size(); i++) {
            IFlexItem item = list.get(i);

            if(type.isInstance(item)){
                result.add(type.cast(item));
                if(result.size() >= max){
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Pairs with isBookmarkChanged, which reads and removes the flag, so each mark is seen by one
     * check only.
     */
    public static void markBookmarkChanged(Context context){
        PrefHelper.putTempInt(context, "bookmark_changed", 1);
    }

    public static boolean downloadGif(Context context, String url, String displayName){
        if(TextUtils.isEmpty(url)){
            return false;
        }

        // The extension comes from the URL's suffix and falls back to webp, so a URL with a query
        // after the suffix, such as ".mp4?x=1", also gets webp.
        String ext = "webp";

        if (url.endsWith(".gif"))
            ext = "gif";
        else if(url.endsWith(".mp4"))
            ext = "mp4";

        try {
            DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            if(dm != null){
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                // Files land in the folder that listGifFiles and deleteAllGifs read, named
                // displayName plus the extension.
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, File.separator + "silax_gifs" + File.separator + displayName + "." + ext);
                request.setTitle(displayName);
                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

                dm.enqueue(request);
                // True means the download was queued, not that it finished.
                return true;
            }
        } catch (Exception ex){
            return false;
        }

        return false;
    }

    public static boolean deletePostGif(Post post){
        if(post == null || post.getGifItem() == null){
            return false;
        }

        GifItem.GifInfo info = post.getGifItem().getInfo();
        if(info != null && !TextUtils.isEmpty(info.path)){
            // Only files flagged deletable are removed; the result is whatever File.delete
            // reports.
            if(!info.deletable){
                return false;
            }

            return new File(info.path).delete();
        }

        return false;
    }

    /**
     * Checks only that the first and last characters form a matching bracket pair, without
     * parsing, so "{x}" passes.
     */
    public static boolean isJsonString(String data){
        if(data == null){
            return false;
        }

        if(data.startsWith("[") && data.endsWith("]")){
            return true;
        }

        if(data.startsWith("{") && data.endsWith("}")){
            return true;
        }

        return false;
    }

    public static int[] getImageSize(File file){
        int[] result = new int[2];

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes only the header to fill outWidth and outHeight without allocating pixels; if
            // an exception is thrown, the result stays [0, 0].
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);

            result[0] = options.outWidth;
            result[1] = options.outHeight;
        } catch (Exception ex){
        }

        return result;
    }

    public static boolean isBookmarkChanged(Context context){
        int changed = PrefHelper.popTempInt(context, "bookmark_changed", 0);
        return changed == 1;
    }

    public static File[] listGifFiles(Context context){
        File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File targetDir = new File(downloadDir.getAbsolutePath() + File.separator + "silax_gifs");
        // Creates the folder on first use so that later downloads and listings share it.
        if(!targetDir.exists()){
            targetDir.mkdirs();
        }

        File[] files = targetDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.isFile() && (pathname.getAbsolutePath().endsWith("gif") || pathname.getAbsolutePath().endsWith("webp"));
            }
        });

        final int MAX_FILE = 100;

        if(files != null && files.length > 0){
            // Orders files newest first by last-modified time, so the 100-file cap below keeps the
            // most recent ones.
            Arrays.sort(files, new Comparator() {
                public int compareByModified(File f1, File f2){
                    if(f1 == null && f2 == null){
                        return 0;
                    }

                    if(f1 == null){
                        return 1;
                    }

                    if(f2 == null){
                        return 1;
                    }

                    if(f1.lastModified() == f2.lastModified()){
                        return 0;
                    } else if(f1.lastModified() > f2.lastModified()){
                        return -1;
                    } else{
                        return 1;
                    }
                }

                @Override
                public int compare(Object o1, Object o2) {
                    return compareByModified((File) o1, (File) o2);
                }
            });

            if(files.length > MAX_FILE){
                return Arrays.copyOfRange(files, 0, MAX_FILE);
            }

            return files;
        }

        // No matching files gives null rather than an empty array.
        return null;
    }
}
