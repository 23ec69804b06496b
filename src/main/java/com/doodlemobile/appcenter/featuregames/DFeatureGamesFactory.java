/*
 * Fetches recommended games from a server on a background thread, caches each game's image on the
 * SD card or in internal storage, and hands games out in turn, skipping ones already installed.
 * getGameList posts gameListRunnale to the DHandlerThread looper. It calls build (list installed
 * packages, POST them, parse the reply) and sends the outcome to DMHandler. On success, DMHandler
 * signals mainHandler, which calls reset on every registered FeatureView. Nearly all state is
 * static and shared between the background thread and callers.
 */
package com.doodlemobile.appcenter.featuregames;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.doodlemobile.appcenter.FeatureView;
import com.doodlemobile.appcenter.net.DFetchManager;
import com.doodlemobile.appcenter.net.DHandlerThread;
import com.doodlemobile.appcenter.net.DNetworkStatus;
import com.doodlemobile.appcenter.utils.DBase64;
import com.doodlemobile.appcenter.utils.DFillPro.SDCard;
import com.doodlemobile.appcenter.utils.DFillPro.innerPhone;
import com.doodlemobile.appcenter.utils.DGlobalParams;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class DFeatureGamesFactory {

    private static final String TAG = "DFeatureGamesFactory";
    /**
     * Set before the job is posted, so repeat calls to getGameList return at once.
     */
    public static boolean HAVEREQUEST = false;
    /**
     * Raw response body stored by sendRequest and consumed by parse.
     */
    private static String mResult = null;
    public static StringBuffer gInstalledPackageNamesBuf;
    /**
     * Scratch buffer shared by isImageExist and parse: isImageExist leaves cached bytes here, and
     * parse reads or replaces them.
     */
    private static byte[] mImage = null;
    /**
     * Position of the next game getGame returns; it wraps to 0 at the end of the list.
     */
    private static int mGameListIndex = 0;
    private static DFeatureGame dg = null;
    private static ArrayList mGameList = new ArrayList();
    static ArrayList mFeatureViewList = new ArrayList();

    public static DFeatureGamesFactory gInstance = new DFeatureGamesFactory();
    public static Context gContext = null;
    Context context = null;
    static DMHandler dmHandler = null;

    public static List bitmapList = new LinkedList();

    /**
     * Recycles each bitmap not yet recycled, then empties the list. An element that isn't a Bitmap
     * throws, which leaves the list uncleared and returns false.
     */
    public static boolean bitmapClear() {
        boolean ret = false;
        try {
            for (int i = 0; i < bitmapList.size(); i++) {
                if (!((Bitmap) bitmapList.get(i)).isRecycled()) {
                    ((Bitmap) bitmapList.get(i)).recycle();
                }
            }
            bitmapList.clear();
            ret = true;
        } catch (Exception e) {
            ret = false;
            Log.w(TAG, "bitmapClear \t" + e.getMessage());
        }
        return ret;
    }

    // Runs on the background looper; forwards a successful load to the main handler
    class DMHandler extends Handler {
        public DMHandler(Looper looper) {
            super(looper);

        }

        @Override
        public void handleMessage(Message msg) {
            // msg.what is 1 only when build succeeded, because the runnable sends res.
            if (msg.what == 1) {
                mainHandler.sendEmptyMessage(2);
            }
        }

    }

    /**
     * Matches by identity (==), so registering the same view twice adds it once.
     */
    public static void registerFeatureView(FeatureView fv) {
        try {
            int len = mFeatureViewList.size();
            boolean flag = true;
            for (int i = 0; i < len; ++i) {
                if (mFeatureViewList.get(i) == fv) {
                    flag = false;
                    break;
                }
            }
            if (flag) {
                mFeatureViewList.add(fv);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * new Handler() binds to the Looper of the thread that creates gInstance, which happens during
     * class initialisation.
     */
    public Handler mainHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 2) {
                int len = mFeatureViewList.size();
                for (int i = 0; i < len; ++i) {
                    ((FeatureView) mFeatureViewList.get(i)).reset();
                }
            }

        }

    };

    public static boolean build(Context context) {
        boolean ret = false;

        // Without a network, returns false before any request is made.
        if (!DNetworkStatus.isNetworkAvailable(context)) {
            return ret;

        } else {

            try {

                // Produces "a=b=c". If listing fails, the buffer keeps what was built, which may
                // be empty; sendRequest then omits the "pi" field.
                gInstalledPackageNamesBuf = new StringBuffer();

                PackageManager manager = context.getPackageManager();

                List<PackageInfo> pkgs = manager.getInstalledPackages(0);

                for (PackageInfo pi : pkgs) {
                    if (pi != null) {
                        gInstalledPackageNamesBuf.append(pi.packageName).append("=");
                    }
                }

                if (gInstalledPackageNamesBuf.length() > 0) {
                    int len = gInstalledPackageNamesBuf.length();
                    gInstalledPackageNamesBuf.delete(len - 1, len);
                }
            } catch (Exception e) {

                e.printStackTrace();
            }

            boolean req = sendRequest(), pa = false;
            if (req) {
                pa = parse(mResult, context);
            }

            // True only when the request returned 200 and the reply parsed.
            ret = req && pa;
        }
        return ret;
    }

    /**
     * Round-robin over mGameList. For example, with 3 games and the index at 3, the index resets
     * to 0, game 0 is returned and the index becomes 1. Returns null when the list is empty.
     */
    public static DFeatureGame getGame() {
        DFeatureGame ret = null;

        if (mGameList.size() == 0) {
            ret = null;
        } else {

            if (mGameListIndex >= mGameList.size()) {
                mGameListIndex = 0;
            }
            ret = (DFeatureGame) mGameList.get(mGameListIndex++);

        }
        return ret;
    }

    /**
     * Tries at most mGameList.size() games. For two games that are both installed: the first is
     * installed and i=1≠2, so the second is fetched and i=2; the second is also installed and
     * i==2, so the result is null. The result is also stored in the static dg.
     */
    public static DFeatureGame getOneGame(Context context) {
        if ((dg = getGame()) != null) {
            int i = 1;
            // The package name is the text after the first "=" in the store URI.
            while (!isPackageUnInstall(context, dg.mMarketUri.split("=")[1])) {
                if (i == mGameList.size()) {
                    dg = null;
                    break;
                }
                dg = getGame();
                i++;
            }
            return dg;
        } else {
            return null;
        }
    }

    public static boolean isPackageUnInstall(Context context, String pname) {
        try {
            PackageManager pm = context.getPackageManager();
            // GET_UNINSTALLED_PACKAGES also finds packages that were removed but kept their data,
            // so those count as present.
            pm.getPackageInfo(pname, PackageManager.GET_UNINSTALLED_PACKAGES);

        } catch (PackageManager.NameNotFoundException e) {
            return true;

        }

        return false;
    }

    /**
     * The cache key is the Base64 of the image URI's bytes. The SD card is checked first, and an
     * empty file there is deleted. Returns true only when non-empty bytes are found; those bytes
     * are left in mImage.
     */
    public static boolean isImageExist(String imageuri, Context context) {
        try {
            mImage = null;
            String key = new String(DBase64.encode(imageuri.getBytes()));

            if (SDCard.hasSDCard()) {
                mImage = SDCard.getFile(key);

                if (mImage != null && mImage.length == 0) {
                    SDCard.deleteFile(key);
                    mImage = null;
                }

            }
            if (mImage == null) {
                // Internal storage is also checked when an SD card exists but has no usable file.
                mImage = innerPhone.getFile(key, context);
            }
            if (mImage != null) {
                if (mImage.length > 0) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void getGameList(Context context) {
        if (HAVEREQUEST)
            return;

        HAVEREQUEST = true;

        try {
            gInstance.context = context;


            DHandlerThread dht = DHandlerThread.getInstance();

            if (dht != null) {
                // DMHandler is bound to the background looper, so both the posted runnable and its
                // reply run off the caller's thread.
                dmHandler = gInstance.new DMHandler(dht.getLooper());

                dmHandler.post(gInstance.new gameListRunnale());
            }

        } catch (Exception e) {
            Log.w(TAG, "getGameList() error" + e.getMessage());
            e.printStackTrace();
        }

    }

    class gameListRunnale implements Runnable {

        @Override
        public void run() {
            boolean ret = build(gInstance.context);
            if (ret) {
                res = 1;
            }
            // res is an instance field that starts at 0. Once a run succeeds it stays 1.
            dmHandler.sendEmptyMessage(res);
        }

    }

    int res = 0;

    /**
     * gInstalledPackageNamesBuf must already be set by build; if it is null, the call throws
     * before the try. The timeouts are 4 s to connect and 20 s to read. Returns true only for
     * status 200, with the body stored in mResult.
     */
    public static boolean sendRequest() {
        HttpPost http_POST = new HttpPost("http://games.example:8080/feature_appserver/recommands");
        List<NameValuePair> ps = new ArrayList<NameValuePair>();

        if (gInstalledPackageNamesBuf.length() > 0) {
            ps.add(new BasicNameValuePair("pi", gInstalledPackageNamesBuf.toString()));
        }

        HttpClient hc = new DefaultHttpClient();
        try {
            http_POST.setEntity(new UrlEncodedFormEntity(ps, "utf-8"));

            hc.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 4000);
            hc.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 20000);

            HttpResponse hr = hc.execute(http_POST);

            if (hr.getStatusLine().getStatusCode() == 200) {
                mResult = EntityUtils.toString(hr.getEntity());
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the client's connection, whether or not the answer was read
            hc.getConnectionManager().shutdown();
        }

        return false;
    }

    /**
     * Expects a JSON object whose DGlobalParams.Server_DATA value is a string holding a JSON
     * array. Each element needs the string keys gamename, companyname, marketuri and featureuri.
     */
    public static boolean parse(String input, Context context) {
        boolean ret = false;
        if (input == null) {
            Log.w(TAG, "result = null, httpResponse.getEntity() is null");
            return ret;
        }
        try {

            JSONObject result = new JSONObject(input);
            String data = (String) result.get(DGlobalParams.Server_DATA);
            JSONArray array = new JSONArray(data);
            // The list is cleared before filling. An error partway through leaves a partial list
            // and returns false.
            mGameList.clear();
            for (int i = 0; i < array.length(); i++) {
                JSONObject rs = (JSONObject) array.get(i);
                String gamename = (String) rs.get("gamename");
                String companyname = (String) rs.get("companyname");
                String marketuri = (String) rs.get("marketuri");
                String imageuri = (String) rs.get("featureuri");

                // Download and cache the image when it is not stored locally yet
                if (!isImageExist(imageuri, context)) {
                    mImage = DFetchManager.getImageFromNet(imageuri);

                    if (mImage != null && mImage.length != 0) {
                        try {
                            String key = new String(DBase64.encode(imageuri.getBytes()));
                            // Images are saved to the SD card when there is one, otherwise to
                            // internal storage, under the same key isImageExist reads.
                            if (!SDCard.hasSDCard()) {
                                innerPhone.saveFile(key, mImage, context);

                            } else {
                                SDCard.saveFile(key, mImage);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
                // mImage now holds cached or downloaded bytes. A game whose download returned null
                // is left out.
                if (mImage != null) {
                    DFeatureGame dg = new DFeatureGame(companyname, gamename, marketuri, imageuri, mImage);
                    mGameList.add(dg);
                }

            }

            ret = true;

        } catch (Exception e) {

            e.printStackTrace();

            ret = false;
        }

        return ret;
    }

}
