package galvetro.cardsnacks.screens.becomeamember

import galvetro.cardsnacks.views.OnBoardingPagerAdapter

/**
 * The membership features pager shows ready-made SubscriptionFeatureView pages, one per feature:
 * the same job as the onboarding's pager of views, so it is that adapter.
 */
typealias PremiumFeaturesAdapter = OnBoardingPagerAdapter
