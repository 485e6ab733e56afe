/*
 * Callbacks for selecting an image, cancelling selection, and taking a photo.
 */
package com.tormevex.publish.view;

public interface IImageSelectorActionListener{

    void onImageSelect();

    void onImageCancel();

    void onPhotoTake();
}
