/*
 * Decides per document whether a vendor can take orders at the date and time parsed by the parent
 * class, combining the vendor's "T"/"F" enable flags from doc values with availability checks in
 * OpeningTimeService. Subclasses must call clearParsedDocumentData before reading a document, so
 * that cached discounts are dropped and the service is handed the current doc.
 * getRestaurantOpeningLevel folds the checks into one of three levels.
 */
package com.seltelio.elasticsearch.vendor.script;

import com.seltelio.elasticsearch.vendor.service.OpeningTimeService;

import java.util.Map;

import org.elasticsearch.common.Nullable;
import org.elasticsearch.index.fielddata.ScriptDocValues;

/**
 * Abstract class for scripts related to is_open/is_pickup/is_delivery/available flags.
 */
public abstract class AbstractIsOpenScript extends AbstractDateTimeScript {

  private static final String FIELD_IS_PICKUP_ENABLED      = "is_pickup_enabled";
  private static final String FIELD_IS_DELIVERY_ENABLED    = "is_delivery_enabled";
  private static final String FIELD_IS_PREORDER_ENABLED    = "is_preorder_enabled";

  // return values for OPENING_LEVEL script.
  public static final int OPENING_LEVEL_IS_CLOSED = 0;
  public static final int OPENING_LEVEL_IS_PREORDER_AVAILABLE = 10;
  public static final int OPENING_LEVEL_IS_OPEN = 20;

  protected final OpeningTimeService openingTimeService;

  /**
   * Constructor. Options are get here.
   */
  public AbstractIsOpenScript (
      @Nullable Map<String,Object> parameters
  ) {
    super( parameters);
    this.openingTimeService = new OpeningTimeService();
    // The flag was already parsed by the parent constructor through super(), so it can be passed
    // on here.
    this.openingTimeService.setTimeTriggeredMenusLogicEnabled(this.isTimeTriggeredMenusLogicEnabled);
  }

  @Override
  protected void clearParsedDocumentData() {
    super.clearParsedDocumentData();
    // The parent clears cached discounts first, then the service is pointed at the current doc;
    // availability checks that follow depend on this call.
    this.openingTimeService.onNewDocument(doc());
  }

  protected boolean isDeliveryOrPickupAvailable() {
    return this.openingTimeService.isDeliveryOrPickupAvailable(this.date, this.time);
  }

  protected boolean isPickupEnabledForVendor() {
    ScriptDocValues.Strings isPickupAvailable = (ScriptDocValues.Strings) doc().get(FIELD_IS_PICKUP_ENABLED);

    // Only the exact value "T" counts as enabled; any other string gives false.
    return (isPickupAvailable.getValue()).equals("T");
  }

  protected boolean isDeliveryEnabledForVendor() {
    ScriptDocValues.Strings isDeliveryEnabled = (ScriptDocValues.Strings) doc().get(FIELD_IS_DELIVERY_ENABLED);

    return (isDeliveryEnabled.getValue()).equals("T");
  }

  protected boolean isDeliveryEnabledAndAvailable() {
    return isDeliveryEnabledForVendor() && openingTimeService.isDeliveryAvailable(date, time);
  }

  protected boolean isPickupEnabledAndAvailable() {
    return isPickupEnabledForVendor() && openingTimeService.isPickupAvailable(date, time);
  }

  protected boolean isDeliveryOrPickupEnabledAndAvailable() {
    boolean isDeliveryEnabled = this.isDeliveryEnabledForVendor();
    boolean isPickupEnabled = this.isPickupEnabledForVendor();

    boolean isOpen = false;
    // With both channels enabled, one combined check is used; with neither enabled, isOpen stays
    // false and no availability check runs.
    if (isDeliveryEnabled && isPickupEnabled) {
      isOpen = this.isDeliveryOrPickupAvailable();
    } else {
      if (isDeliveryEnabled) {
        isOpen = this.openingTimeService.isDeliveryAvailable(date, time);
      } else {
        if (isPickupEnabled) {
          isOpen = this.openingTimeService.isPickupAvailable(date, time);
        }
      }
    }

    return isOpen;
  }

  /**
   * Determines opening level of restaurant. [0-10-20]
   * 0: Closed
   * 10: Open for preorder only
   * 20: Open / Available now
   */
  protected int getRestaurantOpeningLevel() {
    // Example: delivery enabled but not available now, pickup disabled, preorder "T" gives 10; the
    // preorder flag is only read when the vendor is not open, and it is not checked against time.
    int openingLevel = OPENING_LEVEL_IS_CLOSED;

    if (isDeliveryOrPickupEnabledAndAvailable()) {
      openingLevel = OPENING_LEVEL_IS_OPEN;
    } else if(isPreOrderEnabled()) {
      openingLevel = OPENING_LEVEL_IS_PREORDER_AVAILABLE;
    }
    return openingLevel;
  }

  private boolean isPreOrderEnabled() {
    ScriptDocValues.Strings isPreOrderEnabled = (ScriptDocValues.Strings) doc().get(FIELD_IS_PREORDER_ENABLED);
    return (isPreOrderEnabled.getValue()).equals("T");
  }
}
