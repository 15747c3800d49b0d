/*
 * Rating screen built on BaseScreen that only supplies the rating_service_provider_activity layout
 * and a screen name that setScreenName can replace; all its behaviour comes from the base class.
 */
package ai.hera.personal;

import ai.hera.BaseScreen;
import ai.hera.client.R;

import kotlin.jvm.internal.Intrinsics;

public final class RatingActivity extends BaseScreen {

   private String screenName = "rating_activity";
   private final Integer layoutId;

   @Override
   public void setScreenName( String  screenName) {
      Intrinsics.checkParameterIsNotNull(screenName, "<set-?>");
      this.screenName = screenName;
   }

   @Override
   public Integer getLayoutId() {
      return this.layoutId;
   }

   @Override
   public String getScreenName() {
      return this.screenName;
   }

   public RatingActivity() {
      this.layoutId = Integer.valueOf(R.layout.rating_service_provider_activity);
   }
}
