/*
 * Static helpers that write the gallery API and Navigator directly into a list view model's
 * fields, one field per call.
 */
package com.norrinor.gallery.list;

import com.norrinor.core.di.Navigator;
import com.norrinor.gallery.api.GalleryAPI;

public final class GalleryListViewModel_MembersInjector {
  public static void injectGalleryAPI(GalleryListViewModel instance, GalleryAPI galleryAPI) {
    instance.galleryApi = galleryAPI;
  }

  public static void injectNavigator(GalleryListViewModel instance, Navigator navigator) {
    instance.navigator = navigator;
  }
}
