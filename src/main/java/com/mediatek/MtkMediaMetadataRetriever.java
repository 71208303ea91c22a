package com.mediatek;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.Log;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * API to retrieve players, modified for android.media.MediaMetadataRetriever
 */

public  class MtkMediaMetadataRetriever  extends MediaMetadataRetriever  {

    private static final String TAG = "MtkMediaMetadataRetriever";
    private static final String IMEDIA_PLAYER = "android.media.IMediaPlayer";
    /**
     * Holds the selected player id; -1 means none was set, and then the setDataSource overloads
     * leave paths unprefixed. Only ids 6 and 7 change behavior in this class.
     */
    private int mPlayerType = -1;
    private static final boolean FileNeedFd = false;
    

    /**
     * Numeric ids accepted by setPlayerType(int); the PlayerType overload maps each enum constant
     * onto one of these.
     */
    public static final int PLAYER_ID_PV_PLAYER = 1;
    public static final int PLAYER_ID_SONIVOX_PLAYER = 2;
    public static final int PLAYER_ID_STAGEFRIGHT_PLAYER = 3;
    public static final int PLAYER_ID_NU_PLAYER = 4;
    public static final int PLAYER_ID_TEST_PLAYER = 5;
    public static final int PLAYER_ID_CMPB_PLAYER = 6;
    public static final int PLAYER_ID_MTK_STREAM_PLAYER = 7;

    /**
     * Ids are assigned by explicit comparisons in setPlayerType(PlayerType), not by ordinal, so
     * reordering these constants does not change the stored ids.
     */
    public enum PlayerType { //enum of Mtk player
        PV_PLAYER, //player_id:1
        SONIVOX_PLAYER,
        STAGEFRIGHT_PLAYER,
        NU_PLAYER,
        TEST_PLAYER,
        CMPB_PLAYER,
        MTK_STREAM_PLAYER,
    }

    /**
     * Stores the value before checking it, so an unknown id such as 9 is kept and only logged as
     * ERROR. The return value is 0 in every branch.
     */
    public int setPlayerType(int playertype){ //set player
        
        Log.d(TAG,"Set player type "+playertype);
        int nSet = 0;
        this.mPlayerType = playertype;
        if(PLAYER_ID_PV_PLAYER == mPlayerType){
            Log.d(TAG,"playertype: PV_PLAYER");
            
        }else if(PLAYER_ID_SONIVOX_PLAYER == mPlayerType){
            
            Log.d(TAG,"playertype: SONIVOX_PLAYER");
            
        }else if(PLAYER_ID_STAGEFRIGHT_PLAYER == mPlayerType){
            
            Log.d(TAG,"playertype: STAGEFRIGHT_PLAYER");
            
        }else if(PLAYER_ID_NU_PLAYER== mPlayerType){
            
            Log.d(TAG,"playertype: NU_PLAYER");
            
        }else if(PLAYER_ID_TEST_PLAYER == mPlayerType){
            
            Log.d(TAG,"playertype: TEST_PLAYER");
            
        }else if(PLAYER_ID_CMPB_PLAYER == mPlayerType){
            
            Log.d(TAG,"playertype: CMPB_PLAYER");
            
        }else if(PLAYER_ID_MTK_STREAM_PLAYER == mPlayerType){
            
            Log.d(TAG,"playertype: MTK_STREAM_PLAYER");
            
        }else {
            
            Log.d(TAG,"playertype: ERROR");
                        
        }
        return nSet;
    }   
    
    
   
    /**
     * Each constant stores its matching numeric id; for example, CMPB_PLAYER stores 6.
     */
    public int setPlayerType(PlayerType playertype){ //set Mtk player
        
         Log.d(TAG,"Set player type "+playertype);
         int nSet = 0;
         if(PlayerType.PV_PLAYER == playertype){
             mPlayerType = PLAYER_ID_PV_PLAYER;
             Log.d(TAG,"playertype: PLAYER_ID_PV_PLAYER");
             
         }else if(PlayerType.SONIVOX_PLAYER == playertype){
             mPlayerType = PLAYER_ID_SONIVOX_PLAYER;
             Log.d(TAG,"playertype: PLAYER_ID_SONIVOX_PLAYER");
             
         }else if(PlayerType.STAGEFRIGHT_PLAYER == playertype){
             mPlayerType = PLAYER_ID_STAGEFRIGHT_PLAYER;
             Log.d(TAG,"playertype: PLAYER_ID_STAGEFRIGHT_PLAYER");
             
         }else if(PlayerType.NU_PLAYER== playertype){
             mPlayerType = PLAYER_ID_NU_PLAYER;
             Log.d(TAG,"playertype: PLAYER_ID_NU_PLAYER");
             
         }else if(PlayerType.TEST_PLAYER == playertype){
             mPlayerType = PLAYER_ID_TEST_PLAYER;
             Log.d(TAG,"playertype: PLAYER_ID_TEST_PLAYER");
             
         }else if(PlayerType.CMPB_PLAYER == playertype){
             mPlayerType = PLAYER_ID_CMPB_PLAYER;
             Log.d(TAG,"playertype: PLAYER_ID_CMPB_PLAYER");
             
         }else if(PlayerType.MTK_STREAM_PLAYER == playertype){
             mPlayerType = PLAYER_ID_MTK_STREAM_PLAYER;
             Log.d(TAG,"playertype: PLAYER_ID_MTK_STREAM_PLAYER");
             
         }else {
            // Only a null argument reaches here, since every constant is matched above. The stored
            // 0 differs from the unset -1 but, being neither 6 nor 7, adds no prefix.
            mPlayerType = 0;
                         
         }
         return nSet;
    }

    /**
     * Rewrites a plain path string by player id, then takes one of three routes: http URLs, PVR
     * recordings, or everything else.
     */
    @Override
    public void setDataSource(String path) throws IllegalArgumentException {
        Log.e(TAG,"setDataSource(String path) API:1");
        final String scheme = "mtk";
        boolean shttp = false;
        boolean isPvr = false;
        String newPath = path;
        if (null != path && -1 != mPlayerType ){
            if(PLAYER_ID_CMPB_PLAYER == mPlayerType){
                newPath =  scheme + "://player_type=6" + path;

            }else if(PLAYER_ID_MTK_STREAM_PLAYER == mPlayerType){
                newPath = "mtk://player_type=7" + path;

            }
        }
        Log.e(TAG,"setDataSource(String path): NewPath " + newPath);


        
        

        // The suffix match is case-insensitive, so "REC.PVR" and "x.tshift" both count as
        // recordings.
        if(newPath.toLowerCase().endsWith(".pvr")
            || newPath.toLowerCase().endsWith(".tshift")) {
            isPvr = true;
        } else {
            isPvr = false;
        }

        if (newPath.toLowerCase().startsWith("http://"))
        {
            shttp = true ;
            Log.e(TAG,"setDataSource(String path): http= true ");
        }
        else
        {
            shttp = false ;
            Log.e(TAG,"setDataSource(String path): http= false ");

        }
        // The http route sends the rewritten string for ids 6 and 7 and the caller's original path
        // otherwise, with no extra headers.
        if(true == shttp)
        {
            if(PLAYER_ID_CMPB_PLAYER == mPlayerType || PLAYER_ID_MTK_STREAM_PLAYER == mPlayerType){
                 super.setDataSource(newPath);
            }else{
                 super.setDataSource(path);//follow android
            }
        }
        else if(true == isPvr)
        {
        	// Recordings always go through the header overload with X-tv-Retriever-Player set to
        	// CMPB_PLAYER, whatever the id. For ids other than 6 and 7, newPath here equals the
        	// original path.
        	String MTK_RETRIEVER_PLAYER = "X-tv-Retriever-Player";
    	    String THUMBNAIL_PATH_KEY 	= "X-tv-Thumbnail-Path";
    		String CMPB_PLAYER 			= "CMPB_PLAYER";
    		String THRD_USB_PATH		= "THRD_USB";
    		Map<String, String> frameHeaders = new HashMap<String, String>();

    		frameHeaders.put(MTK_RETRIEVER_PLAYER, CMPB_PLAYER);            	
            super.setDataSource(newPath,frameHeaders);
        }
        else if(false == isPvr && false == shttp )
        {
            // Remaining local paths get the same retriever-player header only for ids 6 and 7;
            // other ids use the base single-string call.
            if(PLAYER_ID_CMPB_PLAYER == mPlayerType || PLAYER_ID_MTK_STREAM_PLAYER == mPlayerType){
            	String MTK_RETRIEVER_PLAYER = "X-tv-Retriever-Player";
        	    String THUMBNAIL_PATH_KEY 	= "X-tv-Thumbnail-Path";
        		String CMPB_PLAYER 			= "CMPB_PLAYER";
        		String THRD_USB_PATH		= "THRD_USB";
        		Map<String, String> frameHeaders = new HashMap<String, String>();

        		frameHeaders.put(MTK_RETRIEVER_PLAYER, CMPB_PLAYER);            	
                super.setDataSource(newPath,frameHeaders);
            
            }else{
                 super.setDataSource(path);//follow android
            }
            
        }


    }

    /**
     * Uses the same prefixing and routing as the single-string overload, but every branch forwards
     * the caller's headers unchanged and never adds the retriever-player header.
     */
    @Override
    public void setDataSource(String uri,  Map<String, String> headers) throws IllegalArgumentException {
        Log.e(TAG,"setDataSource(String uri,  Map<String, String> headers) API:2");
        final String scheme = "mtk";
        boolean shttp = false;
        boolean isPvr = false;
        String newPath = uri;
        if (null != uri && -1 != mPlayerType ){
            if(PLAYER_ID_CMPB_PLAYER == mPlayerType){
                newPath =  scheme + "://player_type=6" + uri;

            }else if(PLAYER_ID_MTK_STREAM_PLAYER == mPlayerType){
                newPath =  scheme + "://player_type=7" + uri;

            }
        }
        Log.e(TAG,"setDataSource(String path): NewPath " + newPath);
        

        if(newPath.toLowerCase().endsWith(".pvr")
            || newPath.toLowerCase().endsWith(".tshift")) {
            isPvr = true;
        } else {
            isPvr = false;
        }

        if (newPath.toLowerCase().startsWith("http://"))
        {
            shttp = true ;
            Log.e(TAG,"setDataSource(String path): http= true ");
        }
        else
        {
            shttp = false ;
            Log.e(TAG,"setDataSource(String path): http= false ");

        }
        if(true == shttp)
        {
            if(PLAYER_ID_CMPB_PLAYER == mPlayerType || PLAYER_ID_MTK_STREAM_PLAYER == mPlayerType){
                 super.setDataSource(newPath,headers);
            }else{
                 super.setDataSource(uri,headers);//follow android
            }
        }
        else if(true == isPvr)
        {
            
            // Recordings always use newPath, which equals uri unless the id is 6 or 7.
            super.setDataSource(newPath,headers);
        }
        else if(false == isPvr && false == shttp )
        {
            if(PLAYER_ID_CMPB_PLAYER == mPlayerType || PLAYER_ID_MTK_STREAM_PLAYER == mPlayerType){
                 super.setDataSource(newPath,headers);
            }else{
                 super.setDataSource(uri,headers);//follow android
            }
            
        }
        
        
    }

    /**
     * Resolves a Uri into one of the other data-source calls. Null or file schemes go straight to
     * the path overload. Other schemes are opened read-only through the ContentResolver; if that
     * throws, the Uri string is retried through the header overload after the descriptor is
     * closed.
     */
    public void setDataSource(Context context, Uri uri,
            Map<String, String> headers) throws IOException,
            IllegalArgumentException, SecurityException, IllegalStateException {
        Log.e(TAG,"setDataSource(Context context, Uri uri, Map<String, String> headers) API:2");
        String scheme = uri.getScheme();
        if(scheme == null || scheme.equals("file")) {
            setDataSource(uri.getPath());
            return;
        }

        AssetFileDescriptor fd = null;
        try {
            // A null context, resolver or descriptor returns from inside the try. No data source
            // is set and the fallback at the end is skipped, though finally still runs.
            if(context == null){
                Log.d(TAG, "context is null.");
                return;
            }
            Log.d(TAG, "getContentResolver start.");
            ContentResolver resolver = context.getContentResolver();
            Log.d(TAG, "getContentResolver end.");
            if (resolver == null) {
                Log.d(TAG, "ContentResolver is null");
                return;
            }
            fd = resolver.openAssetFileDescriptor(uri, "r");
            if (fd == null) {
                Log.d(TAG, "openAssetFileDescriptor fail");
                return;
            }
            //for "setDataSource(String uri,  Map<String, String> headers)"
            //player use uri to decide playertype(not use localpath)
            //uri.Path is localpath and uri is local uri
            String Path = uri.getPath();
            String Setpath = Path;
            if (-1 != mPlayerType && null != Path  )
            {
                if(PLAYER_ID_CMPB_PLAYER == mPlayerType){
                    Setpath = "mtk://player_type=6" + uri;

                }
                else if(PLAYER_ID_MTK_STREAM_PLAYER == mPlayerType){
                    Setpath ="mtk://player_type=7" + Path;

                }
                
            }
            Log.e(TAG,"setDataSource(String path): NewPath " + Setpath);
            //use setdatasource uri interface
            if(PLAYER_ID_CMPB_PLAYER == mPlayerType || PLAYER_ID_MTK_STREAM_PLAYER == mPlayerType){
                
                // Ids 6 and 7 ignore the opened descriptor and the caller's headers, passing the
                // rewritten string with the CMPB_PLAYER header instead.
                String MTK_RETRIEVER_PLAYER = "X-tv-Retriever-Player";
            	String CMPB_PLAYER 			= "CMPB_PLAYER";
            	Map<String, String> frameHeaders = new HashMap<String, String>();
        		frameHeaders.put(MTK_RETRIEVER_PLAYER, CMPB_PLAYER);            	
                super.setDataSource(Setpath,frameHeaders);
                
            }else if(fd.getDeclaredLength() < 0){
                // A negative declared length means the asset's extent is unknown, so the whole
                // descriptor is used. This goes through the FileDescriptor override below and is
                // reached only for ids other than 6 and 7.
                setDataSource(fd.getFileDescriptor());//follow android
            }else{
                // Otherwise only the asset's byte range, given by its start offset and declared
                // length, is handed over.
                setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getDeclaredLength());
            }
            // Success returns here. The finally block still closes the asset descriptor, and the
            // fallback below does not run.
            return;




        } catch (SecurityException ignored) {
            // Each exception type, including any other Exception, is only logged; control then
            // passes through finally to the server-side fallback.
            Log.d(TAG, "SecurityException"+ ignored);
        } catch (IOException ignored) {
            Log.d(TAG, "IOException"+ ignored);
        }catch (IllegalArgumentException ignored) {
            Log.d(TAG, "IllegalArgumentException"+ ignored);
        } catch (IllegalStateException ignored) {
            Log.d(TAG, "IllegalStateException"+ ignored);
        } catch (Exception ignored) {
            Log.d(TAG, "Exception"+ ignored);
        }
        finally {
            // Closes the descriptor on every exit path, including the early returns. Close itself
            // may throw IOException, which this method declares.
            if (fd != null)
                fd.close();
        }
        Log.d(TAG, "Couldn't open file on client side, trying server side");
        // Retries with the full Uri string, replacing a null headers map with an empty one; the
        // string overload applies the player-id prefix again.
        setDataSource(uri.toString(), headers != null ? headers : new HashMap<String, String>());
    }

    /**
     * Id 6 replaces the whole-file call with an explicit offset of 1 and a fixed large length.
     * Every other id uses the base behavior.
     */
    @Override
    public void setDataSource(FileDescriptor fd) throws IllegalArgumentException {
        if(PLAYER_ID_CMPB_PLAYER == mPlayerType){
            super.setDataSource(fd, 1, 0x7ffffffffffffffL);
        }else{
            super.setDataSource(fd);
        }

    }


}
