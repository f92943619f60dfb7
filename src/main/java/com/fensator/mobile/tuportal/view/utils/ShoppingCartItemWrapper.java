/*
 * Pairs a leaflet with a shopping cart item in one mutable holder, with a getter and setter for
 * each. The constructor stores both as given, null included.
 */
package com.fensator.mobile.tuportal.view.utils;

import com.fensator.mobile.tuportal.model.Leaflet;
import com.fensator.mobile.tuportal.model.ShoppingCartItem;

public class ShoppingCartItemWrapper {

  private Leaflet leaflet;

  private ShoppingCartItem item;

  public ShoppingCartItemWrapper(Leaflet leaflet, ShoppingCartItem item) {
    this.leaflet = leaflet;
    this.item = item;
  }

  public Leaflet getLeaflet() {
    return leaflet;
  }

  public void setLeaflet(Leaflet leaflet) {
    this.leaflet = leaflet;
  }

  public ShoppingCartItem getItem() {
    return item;
  }

  public void setItem(ShoppingCartItem item) {
    this.item = item;
  }
}
