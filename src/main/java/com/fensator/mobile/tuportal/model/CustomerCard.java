/*
 * Holds one customer card as public fields: id, retailer id, an optional name, card number,
 * barcode format and retailer logo path. It is Serializable, so it can go through Java
 * serialization.
 */
package com.fensator.mobile.tuportal.model;

import android.support.annotation.Nullable;

import java.io.Serializable;

public class CustomerCard implements Serializable{

  public CustomerCard(){

  }

  public CustomerCard(long id, long retailerId, String name, String cardNumer, String barcodeFormat, String retailerLogoPath) {
    this.cardNumer = cardNumer;
    this.name = name;
    this.id = id;
    this.retailerId = retailerId;
    this.retailerLogoPath = retailerLogoPath;
    this.barcodeFormat = barcodeFormat;
  }

  public long id;
  public long retailerId;
  @Nullable
  public String name;
  public String cardNumer;
  public String barcodeFormat;
  public String retailerLogoPath;



}
