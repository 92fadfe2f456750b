/*
 * Writes the gallery API directly into a photo pager view model's field.
 */
package com.norrinor.gallery.photo;

import com.norrinor.gallery.api.GalleryAPI;

public final class PhotoPagerViewModel_MembersInjector {
  public static void injectGalleryAPI(PhotoPagerViewModel instance, GalleryAPI galleryAPI) {
    instance.galleryApi = galleryAPI;
  }
}
