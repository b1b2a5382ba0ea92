/*
 * Told when a canvas closes, with whether it was seen successfully and its view time rounded to
 * whole seconds.
 */
package com.veltevia.ads.interfaces;

public interface ICanvasCloseCallback
{
	boolean onCanvasClose(boolean successfulView, long timeViewed);
}
