package com.veltevia.ads;

import android.graphics.Bitmap;

import com.veltevia.ads.enums.AssetType;
import com.veltevia.ads.models.AdUnit;

/**
 * A loaded ad unit asset: the decoded image for PNG units, the cached file's path for MP3 units.
 */
public class VelteViaAdData
{
	private AssetType _assetType;
	private Bitmap _image;
	private String _filePath;

	public VelteViaAdData(AssetType assetType, Bitmap image, AdUnit adUnit)
	{
		_assetType = assetType;
		_image = image;
	}

	public VelteViaAdData(AssetType assetType, String filePath, AdUnit adUnit)
	{
		_assetType = assetType;
		_filePath = filePath;
	}

	public AssetType getAssetType()
	{
		return _assetType;
	}

	public Bitmap getImage()
	{
		return _image;
	}

	public String getFilePath()
	{
		return _filePath;
	}
}
