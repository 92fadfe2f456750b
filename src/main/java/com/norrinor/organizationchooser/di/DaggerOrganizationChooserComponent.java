/*
 * Assembles the organization chooser's dependencies. The builder takes a common component and an
 * optional module, and each inject call fills one target's fields through its members injector.
 * Nothing is cached: every inject builds a new OrgChooserAPI from the common Retrofit and a new
 * Navigator from the common context, while AppState and NorrinorAPI are whatever the common
 * component returns. The search activity gets only a Navigator; the search view model gets the
 * API, AppState and a Navigator; the detail view model also gets NorrinorAPI.
 */
package com.norrinor.organizationchooser.di;

import com.norrinor.core.di.CommonComponent;
import com.norrinor.core.di.Navigator;
import com.norrinor.organizationchooser.detail.OrganizationDetailViewModel;
import com.norrinor.organizationchooser.detail.OrganizationDetailViewModel_MembersInjector;
import com.norrinor.organizationchooser.network.OrgChooserAPI;
import com.norrinor.organizationchooser.search.OrganizationSearchActivity;
import com.norrinor.organizationchooser.search.OrganizationSearchActivity_MembersInjector;
import com.norrinor.organizationchooser.search.OrganizationSearchViewModel;
import com.norrinor.organizationchooser.search.OrganizationSearchViewModel_MembersInjector;

import dagger.internal.Preconditions;

public final class DaggerOrganizationChooserComponent implements OrganizationChooserComponent {
  private final OrganizationChooserModule organizationChooserModule;

  private final CommonComponent commonComponent;

  private DaggerOrganizationChooserComponent(OrganizationChooserModule organizationChooserModuleParam,
      CommonComponent commonComponentParam) {
    this.organizationChooserModule = organizationChooserModuleParam;
    this.commonComponent = commonComponentParam;
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Runs once per injection, so the search and detail view models each get their own API instance.
   */
  private OrgChooserAPI orgChooserAPI() {
    return OrganizationChooserModule_ProvideOrgChooserAPIFactory.provideOrgChooserAPI(
        organizationChooserModule, Preconditions.checkNotNullFromComponent(commonComponent.retrofit()));
  }

  /**
   * Makes a new Navigator on each call, so injecting the detail view model and then the activity
   * creates two.
   */
  private Navigator navigator() {
    return new Navigator(Preconditions.checkNotNullFromComponent(commonComponent.context()));
  }

  @Override
  public void inject(OrganizationSearchActivity activity) {
    OrganizationSearchActivity_MembersInjector.injectNavigator(activity, navigator());
  }

  @Override
  public void inject(OrganizationSearchViewModel viewModel) {
    OrganizationSearchViewModel_MembersInjector.injectOrgChooserAPI(viewModel, orgChooserAPI());
    // AppState comes from the common component's sessionStore, and a null from it throws here.
    OrganizationSearchViewModel_MembersInjector.injectAppState(
        viewModel, Preconditions.checkNotNullFromComponent(commonComponent.sessionStore()));
    OrganizationSearchViewModel_MembersInjector.injectNavigator(viewModel, navigator());
  }

  @Override
  public void inject(OrganizationDetailViewModel viewModel) {
    OrganizationDetailViewModel_MembersInjector.injectNorrinorAPI(
        viewModel, Preconditions.checkNotNullFromComponent(commonComponent.norrinorAPI()));
    OrganizationDetailViewModel_MembersInjector.injectChooserAPI(viewModel, orgChooserAPI());
    OrganizationDetailViewModel_MembersInjector.injectNavigator(viewModel, navigator());
    OrganizationDetailViewModel_MembersInjector.injectAppState(
        viewModel, Preconditions.checkNotNullFromComponent(commonComponent.sessionStore()));
  }

  public static final class Builder {
    private OrganizationChooserModule organizationChooserModule;

    private CommonComponent commonComponent;

    private Builder() {
    }

    public Builder organizationChooserModule(OrganizationChooserModule organizationChooserModule) {
      // A null module is refused at once, not at build.
      this.organizationChooserModule = Preconditions.checkNotNull(organizationChooserModule);
      return this;
    }

    public Builder commonComponent(CommonComponent commonComponent) {
      this.commonComponent = Preconditions.checkNotNull(commonComponent);
      return this;
    }

    public OrganizationChooserComponent build() {
      // The module may be left out because a default one is made here; the common component may
      // not be left out.
      if (organizationChooserModule == null) {
        this.organizationChooserModule = new OrganizationChooserModule();
      }
      // Throws if commonComponent was never set, so commonComponent(...) must be called before
      // build.
      Preconditions.checkBuilderRequirement(commonComponent, CommonComponent.class);
      return new DaggerOrganizationChooserComponent(organizationChooserModule, commonComponent);
    }
  }
}
