/*
 * Dependency container for the gallery screens: it takes objects from a parent CommonComponent,
 * builds gallery services through GalleryModule, and pushes them into view models through the
 * MembersInjector helpers. Each inject overload forwards to a private method that fills the fields
 * its view model needs and nothing else. Nothing is cached, so every injection asks the module for
 * a GalleryAPI again and creates a new Navigator.
 */
package com.norrinor.gallery.di;

import com.norrinor.core.di.CommonComponent;
import com.norrinor.core.di.Navigator;
import com.norrinor.gallery.api.GalleryAPI;
import com.norrinor.gallery.detail.GalleryDetailViewModel;
import com.norrinor.gallery.detail.GalleryDetailViewModel_MembersInjector;
import com.norrinor.gallery.list.GalleryListViewModel;
import com.norrinor.gallery.list.GalleryListViewModel_MembersInjector;
import com.norrinor.gallery.photo.PhotoPagerViewModel;
import com.norrinor.gallery.photo.PhotoPagerViewModel_MembersInjector;

import dagger.internal.Preconditions;

public final class DaggerGalleryComponent implements GalleryComponent {
  private final GalleryModule galleryModule;

  private final CommonComponent commonComponent;

  private DaggerGalleryComponent(GalleryModule galleryModuleParam, 
      CommonComponent commonComponentParam) {
    this.galleryModule = galleryModuleParam;
    this.commonComponent = commonComponentParam;
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Calls the module factory with the parent's Retrofit; a null Retrofit from the parent throws
   * before the factory runs.
   */
  private GalleryAPI galleryAPI() {
    return GalleryModule_ProvideGalleryAPIFactory.provideGalleryAPI(
        galleryModule, Preconditions.checkNotNullFromComponent(commonComponent.retrofit()));
  }

  /**
   * The detail screen is the only one here that also receives the NorrinorAPI from the parent
   * component.
   */
  private GalleryDetailViewModel injectGalleryDetailViewModel(GalleryDetailViewModel instance) {
    GalleryDetailViewModel_MembersInjector.injectNorrinorAPI(
        instance, Preconditions.checkNotNullFromComponent(commonComponent.norrinorAPI()));
    GalleryDetailViewModel_MembersInjector.injectGalleryAPI(instance, galleryAPI());
    GalleryDetailViewModel_MembersInjector.injectNavigator(instance, provideNavigator());
    return instance;
  }

  private GalleryListViewModel injectGalleryListViewModel(GalleryListViewModel instance) {
    GalleryListViewModel_MembersInjector.injectGalleryAPI(instance, galleryAPI());
    GalleryListViewModel_MembersInjector.injectNavigator(instance, provideNavigator());
    return instance;
  }

  /**
   * The photo pager gets the gallery API alone, with no Navigator.
   */
  private PhotoPagerViewModel injectPhotoPagerViewModel(PhotoPagerViewModel instance) {
    PhotoPagerViewModel_MembersInjector.injectGalleryAPI(instance, galleryAPI());
    return instance;
  }

  @Override
  public void inject(PhotoPagerViewModel photoPagerViewModel) {
    injectPhotoPagerViewModel(photoPagerViewModel);
  }

  @Override
  public void inject(GalleryListViewModel galleryListViewModel) {
    injectGalleryListViewModel(galleryListViewModel);
  }

  @Override
  public void inject(GalleryDetailViewModel galleryDetailViewModel) {
    injectGalleryDetailViewModel(galleryDetailViewModel);
  }

  /**
   * Creates a new Navigator on each injection, each one on the common application context.
   */
  private Navigator provideNavigator() {
    return new Navigator(Preconditions.checkNotNullFromComponent(commonComponent.context()));
  }

  public static final class Builder {
    private GalleryModule galleryModule;

    private CommonComponent commonComponent;

    private Builder() {}

    /**
     * The builder has no setter for the module, so build always creates a GalleryModule here; a
     * missing CommonComponent makes checkBuilderRequirement throw.
     */
    public GalleryComponent build() {
      if (galleryModule == null) {
        this.galleryModule = new GalleryModule();
      }
      Preconditions.checkBuilderRequirement(commonComponent, CommonComponent.class);
      return new DaggerGalleryComponent(galleryModule, commonComponent);
    }

    public Builder setCommonComponent(CommonComponent commonComponent) {
      // Rejects null at once, so the failure points at the caller rather than at build.
      this.commonComponent = Preconditions.checkNotNull(commonComponent);
      return this;
    }
  }
}
