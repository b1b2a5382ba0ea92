package com.veltevia.ads.handlers;

import android.content.Context;
import android.util.Log;

import com.veltevia.ads.IVelteViaCallback;
import com.veltevia.ads.VelteViaAdData;
import com.veltevia.ads.managers.VelteViaImpl;
import com.veltevia.ads.models.AdUnit;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Vector;

/**
* Base class used to manage loading of ad unit assets
*
*/
public class AdUnitAssetHandler {
	protected AdUnit _adUnit;
	protected Vector<IVelteViaCallback> _callbacks;
	protected boolean _erroredOut;
	protected boolean _loadComplete;
	protected boolean _isStatic;
	/**
	 * This counts failed download attempts. Subclasses compare it with RETRY_COUNT to decide
	 * whether to retry or give up.
	 */
	protected int errorCount;
	protected boolean _useMemoryCaching;
	/**
	 * After this many failed downloads a handler stops retrying and reports failure to its
	 * callbacks.
	 */
	protected static final int RETRY_COUNT = 5;
	
	/**
	 * Constructor for ad unit asset handler
	 * @param adUnit
	 * @param isStatic
	 */
	public AdUnitAssetHandler(AdUnit adUnit, boolean isStatic){
		_adUnit = adUnit;
		_isStatic = isStatic;
		_callbacks = new Vector<IVelteViaCallback>();
	}
	
	/**
	 * Hands this asset's data to every registered callback and clears them. They are taken and
	 * cleared at once: a callback added meanwhile waits for its own delivery.
	 */
	public void executeCallbacks(){
		VelteViaAdData assetData = getVelteViaAdData();
		
		Vector<IVelteViaCallback> callbacks;
		synchronized(_callbacks){
			callbacks = new Vector<IVelteViaCallback>(_callbacks);
			_callbacks.clear();
		}
		for(IVelteViaCallback callbackObj : callbacks)
			callbackObj.adDataCallback(assetData, _adUnit.getSupportedInventoryID());
	}
	
	/**
	 * Returns the local path of the asset with the given file name
	 * @param filename asset file name
	 * @return the local file path
	 */
	protected String getAssetPath(String filename) {
		String path = null;
		// External storage is used when it is available, otherwise app-private internal storage.
		// Static and regular assets use separate directories, e.g. velteVia_static/x.png versus
		// velteVia/x.png.
		if (VelteViaImpl.deviceStatus.isSDCardAvaliable()) {			
			path = _isStatic ?
					VelteViaImpl.applicationContext.getExternalFilesDir("velteVia_static").getAbsolutePath() + "/" + filename :
					VelteViaImpl.applicationContext.getExternalFilesDir("velteVia").getAbsolutePath() + "/" + filename;
		}
		else {
			path = _isStatic ? 
					VelteViaImpl.applicationContext.getDir("velteVia_static", Context.MODE_PRIVATE).getAbsolutePath() + "/" + filename :
					VelteViaImpl.applicationContext.getDir("velteVia", Context.MODE_PRIVATE).getAbsolutePath() + "/" + filename;
		}
		return path;
	}

	public void setUseMemoryCaching(boolean useMemoryCaching){
		_useMemoryCaching = useMemoryCaching;
	}
	
	public void loadToMemoryCache(){
		
	}
	
	public void unloadFromMemoryCache(){
		
	}

	public void startLoad(IVelteViaCallback callback, boolean useMemoryCaching){
		Log.e("VelteVia", "Unimplemented function");
	}
	
	public VelteViaAdData getVelteViaAdData(){	
		Log.e("VelteVia", "Unimplemented function"); return null; 
	}
	
	public final String getID(){ return _adUnit.getSupportedInventoryID(); }
	public final String getUrl(){ return _adUnit.getAssetURL(); }	
	public final boolean getCompleted(){ return _loadComplete; }	
	
	protected void touchFile(String path){
		// Only static assets get a stamp. It is written beside the asset as
		// "<path>.last_access_stamp" and holds the current epoch milliseconds as text.
		if(_isStatic){
			try {
				File timeStampFile = new File(path + ".last_access_stamp");
				if(!timeStampFile.exists())
					timeStampFile.createNewFile();
				
				FileOutputStream fos = new FileOutputStream(timeStampFile);
				try {
					fos.write(String.valueOf(System.currentTimeMillis()).getBytes());
				} finally {
					fos.close();
				}
			} catch (Exception e) {
				Log.e("VelteVia", "Error writing timestamp file", e);
			}
		}
	}
}
