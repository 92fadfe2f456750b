/*
 * Static helpers that the gallery component calls to write a detail view model's dependencies
 * straight into its fields, which therefore cannot be private; each call only overwrites one
 * field.
 */
package com.norrinor.gallery.detail;

import com.norrinor.core.di.Navigator;
import com.norrinor.core.network.NorrinorAPI;
import com.norrinor.gallery.api.GalleryAPI;

public final class GalleryDetailViewModel_MembersInjector {
  public static void injectNorrinorAPI(GalleryDetailViewModel instance, NorrinorAPI norrinorAPI) {
    instance.norrinorApi = norrinorAPI;
  }

  public static void injectGalleryAPI(GalleryDetailViewModel instance, GalleryAPI galleryAPI) {
    instance.galleryApi = galleryAPI;
  }

  public static void injectNavigator(GalleryDetailViewModel instance, Navigator navigator) {
    instance.navigator = navigator;
  }
}
