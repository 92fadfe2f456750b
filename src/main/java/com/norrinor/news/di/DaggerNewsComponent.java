/*
 * Builds NewsViewModel instances from the dependencies held by a CommonComponent. The Builder must
 * be given a CommonComponent before build(), whose builder-requirement check fails otherwise, and
 * it supplies a default NewsModule. Each newViewModel() call gets a PagesAPI from the module's
 * factory using the common Retrofit instance, along with the common norrinorAPI and sessionStore,
 * each checked non-null.
 */
package com.norrinor.news.di;

import com.norrinor.core.di.CommonComponent;
import com.norrinor.news.NewsViewModel;
import com.norrinor.news.network.PagesAPI;

import dagger.internal.Preconditions;

public final class DaggerNewsComponent implements NewsComponent {
  private final CommonComponent commonComponent;

  private final NewsModule newsModule;

  private DaggerNewsComponent(NewsModule newsModuleParam, CommonComponent commonComponentParam) {
    this.commonComponent = commonComponentParam;
    this.newsModule = newsModuleParam;
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Not cached: every call goes through the factory again.
   */
  private PagesAPI pagesAPI() {
    return NewsModule_ProvideNewsAPIFactory.provideNewsAPI(
            newsModule, Preconditions.checkNotNullFromComponent(commonComponent.retrofit()));
  }

  @Override
  public NewsViewModel newViewModel() {
    return new NewsViewModel(
            Preconditions.checkNotNullFromComponent(commonComponent.norrinorAPI()),
            pagesAPI(),
            Preconditions.checkNotNullFromComponent(commonComponent.sessionStore()));
  }

  public static final class Builder {
    private NewsModule newsModule;

    private CommonComponent commonComponent;

    private Builder() {}

    public Builder setCommonComponent(CommonComponent commonComponent) {
      this.commonComponent = Preconditions.checkNotNull(commonComponent);
      return this;
    }

    public NewsComponent build() {
      // Builder has no setter for newsModule, so this default is always the module used.
      if (newsModule == null) {
        this.newsModule = new NewsModule();
      }
      Preconditions.checkBuilderRequirement(commonComponent, CommonComponent.class);
      return new DaggerNewsComponent(newsModule, commonComponent);
    }
  }
}
