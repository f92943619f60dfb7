/*
 * Models one page of a leaflet: its image URL, size, order, link URL, an optional decoded bitmap
 * and a list of elements. Pages come from JSON through parse, whose choice of image size depends
 * on largeImage, or from a Parcel.
 */
package com.fensator.mobile.tuportal.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.fensator.mobile.tuportal.repository.api.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LeafletPage implements Parcelable {

  private long ID;
  private long servId;
  private long leafletId;
  private String imageUrl;
  private int width;
  private int height;
  private long pageOrder;
  /**
   * Created once and never replaced. setElements refills this same list, so a reference taken from
   * getElements stays current.
   */
  private ArrayList<LeafletElement> elements = new ArrayList<LeafletElement>();
  private boolean largeImage = false;
  /**
   * Held in memory and written into the parcel along with the other fields.
   */
  private Bitmap imageBitmap = null;
  private String url;

  public LeafletPage() {
  }

  public LeafletPage(long ID, long servId, long leafletId, String imageUrl, int width, int height, long pageOrder,
                     String url) {
    super();
    this.ID = ID;
    this.servId = servId;
    this.leafletId = leafletId;
    this.imageUrl = imageUrl;
    this.width = width;
    this.height = height;
    this.setPageOrder(pageOrder);
    this.url = url;
  }

  public LeafletPage(Parcel in) {
    readFromParcel(in);
  }

  public LeafletPage(JSONObject jsonObject, boolean largeImage){
    // Must be set before parse, since parse picks the image key from it.
    this.largeImage = largeImage;
    parse(jsonObject);
  }

  public long getID() {
    return ID;
  }

  public void setID(long ID) {
    this.ID = ID;
  }

  public long getServId() {
    return servId;
  }

  public void setServId(long servId) {
    this.servId = servId;
  }

  public long getLeafletId() {
    return leafletId;
  }

  public void setLeafletId(long leafletId) {
    this.leafletId = leafletId;
  }

  public String getImageUrl() {
    return imageUrl;
  }

  public void setImageUrl(String imageUrl) {
    this.imageUrl = imageUrl;
  }

  public int getWidth() {
    return width;
  }

  public void setWidth(int width) {
    this.width = width;
  }

  public int getHeight() {
    return height;
  }

  public void setHeight(int height) {
    this.height = height;
  }

  public long getPageOrder() {
    return pageOrder;
  }

  public void setPageOrder(long pageOrder) {
    this.pageOrder = pageOrder;
  }

  public Bitmap getImageBitmap() {
    return imageBitmap;
  }

  public void setImageBitmap(Bitmap imageBitmap) {
    this.imageBitmap = imageBitmap;
  }

  public ArrayList<LeafletElement> getElements() {
    return elements;
  }

  public void setElements(List<LeafletElement> elements) {
    this.elements.clear();
    this.elements.addAll(elements);
  }

  public boolean isLargeImages() {
    return largeImage;
  }

  public void setLargeImages(boolean largeImages) {
    this.largeImage = largeImages;
  }

  public void parse(JSONObject jsonObject){
    // Tries three keys in turn and stops at the first non-empty value: imgBig or imgMedium, then
    // icon, then imageLargeURL or imageMediumURL. Example: with largeImage false and only icon
    // present, imageUrl becomes the icon value.
    imageUrl = JSONParser.getString(jsonObject, largeImage ? "imgBig" : "imgMedium");
    if(TextUtils.isEmpty(imageUrl))
      imageUrl = JSONParser.getString(jsonObject, "icon");
    if(TextUtils.isEmpty(imageUrl))
      imageUrl = JSONParser.getString(jsonObject, largeImage ? "imageLargeURL" : "imageMediumURL");
    servId = JSONParser.getLong(jsonObject,"id");
    width = JSONParser.getInt(jsonObject,"width");
    height = JSONParser.getInt(jsonObject,"height");
    pageOrder = JSONParser.getLong(jsonObject, "pageOrder");
    url = JSONParser.getString(jsonObject, "pageUrl");
    // Falls back to pageNumber only when the JSON lacks pageOrder. A present pageOrder is kept
    // even if pageNumber also exists.
    if(!jsonObject.has("pageOrder"))
      pageOrder = JSONParser.getLong(jsonObject,"pageNumber");
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // readFromParcel reads these back in this same order. pageOrder, elements and largeImage are
    // not written.
    dest.writeLong(this.ID);
    dest.writeLong(this.servId);
    dest.writeLong(this.leafletId);
    dest.writeString(this.imageUrl);
    dest.writeInt(this.width);
    dest.writeInt(this.height);
    // writeValue records the value's type, so a null bitmap is written and read back as null.
    dest.writeValue(imageBitmap);
    dest.writeString(url);
  }

  public void readFromParcel(Parcel in) {
    this.ID = in.readLong();
    this.servId = in.readLong();
    this.leafletId = in.readLong();
    this.imageUrl = in.readString();
    this.width = in.readInt();
    this.height = in.readInt();
    // The class loader lets readValue rebuild the Bitmap from its parcelable form.
    this.imageBitmap = (Bitmap) in.readValue(Bitmap.class.getClassLoader());
    url = in.readString();
  }

  public static final Parcelable.Creator<LeafletPage> CREATOR = new Parcelable.Creator<LeafletPage>() {
    @Override
    public LeafletPage createFromParcel(Parcel s) {
      return new LeafletPage(s);
    }

    @Override
    public LeafletPage[] newArray(int size) {
      return new LeafletPage[size];
    }
  };

}
