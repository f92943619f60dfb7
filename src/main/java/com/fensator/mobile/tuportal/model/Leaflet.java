/*
 * Models one leaflet, with identity by server id, ordering by expiration date, and a lazy fallback
 * of its thumbnail to the first page image. It is built by parse, parseNewRest, the field
 * constructor, the copy constructor or from a Parcel, and each path fills a different set of
 * fields. Status is a small code whose sign is stored but hidden by getStatus.
 */
package com.fensator.mobile.tuportal.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.fensator.mobile.tuportal.repository.api.JSONParser;

import java.util.List;

import org.json.JSONObject;

public class Leaflet implements Parcelable, Comparable<Leaflet> {

  /**
   * ID is set only through constructors, setID or a parcel. servId is the server id read from
   * JSON, and it drives equals and hashCode.
   */
  private long ID;
  private long networkId;
  private long servId;
  private String name;
  private String description;
  private int numberOfPages;
  /**
   * Starts empty, so getThumbnailUrl falls through to the first page image until a URL is set.
   */
  private String thumbnailUrl = "";
  private long startDate;
  private long expirationDate;
  private boolean sorted;
  private boolean promoted;
  private boolean wasReaded;
  private int promotedPosition;
  private int status = STATUS_NONE;
  private int startPage = 0;
  private String url;
  private String networkUrl;
  private List<LeafletPage> pageList;
  private String adUrl;
  private String onClickAdUrl;
  private long adId;

  /**
   * Status codes: 3 is the sum of 1 and 2, marking an item both downloaded and in the cart.
   */
  public static final int STATUS_NONE = 0;
  public static final int STATUS_DOWNLOADED = 1;
  public static final int STATUS_SHOPPING_CART = 2;
  public static final int STATUS_BOTH_ABOVE = 3;

  public Leaflet() {
  }

  public Leaflet(long ID,
                 long networkId,
                 long servId,
                 String name,
                 String description,
                 int numberOfPages,
                 String thumbnailUrl,
                 long startDate,
                 long expirationDate,
                 boolean promoted,
                 int promotedPosition,
                 int status,
                 String url) {
    super();
    this.ID = ID;
    this.networkId = networkId;
    this.servId = servId;
    this.name = name;
    this.description = description;
    this.numberOfPages = numberOfPages;
    this.thumbnailUrl = thumbnailUrl;
    this.startDate = startDate;
    this.expirationDate = expirationDate;
    this.promoted = promoted;
    this.promotedPosition = promotedPosition;
    this.status = status;
    this.url = url;
  }

  public Leaflet(Parcel in) {
    readFromParcel(in);
  }

  /**
   * Copies only the listed fields. pageList, sorted, startPage, wasReaded and the ad fields keep
   * their defaults in the copy.
   */
  public Leaflet(Leaflet leaflet) {
    this.ID = leaflet.ID;
    this.networkId = leaflet.networkId;
    this.servId = leaflet.servId;
    this.name = leaflet.name;
    this.description = leaflet.description;
    this.numberOfPages = leaflet.numberOfPages;
    this.thumbnailUrl = leaflet.thumbnailUrl;
    this.startDate = leaflet.startDate;
    this.expirationDate = leaflet.expirationDate;
    this.promoted = leaflet.promoted;
    this.promotedPosition = leaflet.promotedPosition;
    this.status = leaflet.status;
    this.url = leaflet.url;
    this.networkUrl = leaflet.networkUrl;
  }

  public Leaflet(JSONObject jsonObject) {
    parse(jsonObject);
  }

  public int getStartPage() {
    return startPage;
  }

  public void setStartPage(int startPage) {
    this.startPage = startPage;
  }

  public long getID() {
    return ID;
  }

  public void setID(long ID) {
    this.ID = ID;
  }

  public long getNetworkId() {
    return networkId;
  }

  public void setNetworkId(long networkId) {
    this.networkId = networkId;
  }

  public long getServId() {
    return servId;
  }

  public void setServId(long servId) {
    this.servId = servId;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public int getPages() {
    return numberOfPages;
  }

  public void setPages(int pages) {
    this.numberOfPages = pages;
  }

  public String getNetworkUrl() {
    return networkUrl;
  }

  public void setNetworkUrl(String networkUrl) {
    this.networkUrl = networkUrl;
  }

  public String getThumbnailUrl() {
    // Returns the stored URL if it is non-empty. Otherwise it takes the first page's image URL,
    // caches it in thumbnailUrl and returns it, or returns null when there are no pages. Example:
    // an empty thumbnail with pages [p0, p1] gives p0's image URL, and later calls return it
    // without touching the pages.
    if (!TextUtils.isEmpty(thumbnailUrl)) {
      return thumbnailUrl;
    } else if (pageList != null && pageList.size() != 0){
      thumbnailUrl = pageList.get(0).getImageUrl();
      return thumbnailUrl;
    } else {
      return null;
    }
  }

  public void setThumbnailUrl(String thumbnailUrl) {
    this.thumbnailUrl = thumbnailUrl;
  }

  public long getStartDate() {
    return startDate;
  }

  public void setStartDate(long startDate) {
    this.startDate = startDate;
  }

  public long getExpirationDate() {
    return expirationDate;
  }

  public void setExpirationDate(long expirationDate) {
    this.expirationDate = expirationDate;
  }

  public boolean isPromoted() {
    return promoted;
  }

  public void setPromoted(boolean promoted) {
    this.promoted = promoted;
  }

  public int getPromotedPosition() {
    return promotedPosition;
  }

  public void setPromotedPosition(int promotedPosition) {
    this.promotedPosition = promotedPosition;
  }

  public List<LeafletPage> getPageList() {
    return pageList;
  }

  public void setPageList(List<LeafletPage> pageList) {
    this.pageList = pageList;
  }

  public boolean isWasReaded() {
    return wasReaded;
  }

  public void setWasReaded(boolean wasReaded) {
    this.wasReaded = wasReaded;
  }

  /**
   * Both ids set to -1 mark one kind of special row, and isAd uses 0 for both. A leaflet from the
   * no-arg constructor matches isAd until its ids are set.
   */
  public boolean isCeneoAd() {
    return this.ID == -1 && this.servId == -1;
  }

  public boolean isAd() {
    return this.ID == 0 && this.servId == 0;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public int getStatus() {
    // Returns the absolute value, so a stored -2 reads as 2; getRealStatus keeps the sign.
    return status < 0 ? status * -1 : status;
  }

  public int getRealStatus() {
    return status;
  }

  public void setStatus(int status){
    this.status = status;
  }

  public void parse(JSONObject jsonObject) {

    // The nested network object supplies networkId, networkUrl and, through the later assignment,
    // the description.
    JSONObject retailerObject = JSONParser.getJSONObject(jsonObject, "network");

    networkUrl = JSONParser.getString(retailerObject, "url");
    servId = JSONParser.getLong(jsonObject, "id");
    networkId = JSONParser.getLong(retailerObject, "id");
    name = JSONParser.getString(jsonObject, "name");
    description = JSONParser.getString(jsonObject, "description");
    numberOfPages = JSONParser.getInt(jsonObject, "numberOfPages");
    thumbnailUrl = JSONParser.getString(jsonObject, "frontMiniature");
    startDate = JSONParser.getLong(jsonObject, "startDate");
    sorted = JSONParser.getBoolean(jsonObject, "sorted");
    expirationDate = JSONParser.getLong(jsonObject, "finishDate");
    promoted = JSONParser.getBoolean(jsonObject, "promoted");
    // Position comes from carouselOrder here but from promotedPosition in parseNewRest.
    promotedPosition = JSONParser.getInt(jsonObject, "carouselOrder");
    // Replaces the description read from the leaflet itself with the network's name. After parse,
    // description holds the network name, as it does after parseNewRest.
    description = JSONParser.getString(retailerObject, "name");
    startPage = JSONParser.getInt(jsonObject, "startPage");
    url = JSONParser.getString(jsonObject, "leafletUrl");
  }


  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Write order must match readFromParcel exactly, because Parcel values are read back by
    // position. status, startPage, sorted, wasReaded, pageList and the ad fields are not carried,
    // so a copy read back has their defaults.
    dest.writeLong(this.ID);
    dest.writeLong(this.networkId);
    dest.writeLong(this.servId);
    dest.writeString(this.name);
    dest.writeString(this.description);
    dest.writeInt(this.numberOfPages);
    dest.writeString(this.thumbnailUrl);
    dest.writeLong(this.startDate);
    dest.writeLong(this.expirationDate);
    dest.writeByte((byte) (this.promoted ? 1 : 0));
    dest.writeInt(this.promotedPosition);
    dest.writeString(this.url);
    dest.writeString(this.networkUrl);
  }

  public void readFromParcel(Parcel in) {
    this.ID = in.readLong();
    this.networkId = in.readLong();
    this.servId = in.readLong();
    this.name = in.readString();
    this.description = in.readString();
    this.numberOfPages = in.readInt();
    this.thumbnailUrl = in.readString();
    this.startDate = in.readLong();
    this.expirationDate = in.readLong();
    // promoted travels as a byte: 1 for true, 0 for false.
    this.promoted = in.readByte() != 0;
    this.promotedPosition = in.readInt();
    this.url = in.readString();
    this.networkUrl = in.readString();
  }

  public static final Parcelable.Creator<Leaflet> CREATOR = new Parcelable.Creator<Leaflet>() {
    @Override
    public Leaflet createFromParcel(Parcel s) {
      return new Leaflet(s);
    }

    @Override
    public Leaflet[] newArray(int size) {
      return new Leaflet[size];
    }
  };

  public String getAdUrl() {
    return adUrl;
  }

  public void setAdUrl(String adUrl) {
    this.adUrl = adUrl;
  }

  public String getOnClickAdUrl() {
    return onClickAdUrl;
  }

  public void setOnClickAdUrl(String onClickAdUrl) {
    this.onClickAdUrl = onClickAdUrl;
  }

  public long getAdId() {
    return adId;
  }

  public void setAdId(long adId) {
    this.adId = adId;
  }

  @Override
  public int compareTo(@NonNull Leaflet another) {
    // Orders by expiration date ascending, then by description, which after parse is the network
    // name. Example: expirations 100 and 200 give -1, and equal dates compare the two descriptions
    // as strings.
    long anotherDate = another.getExpirationDate();
    return this.expirationDate == anotherDate ? this.description.compareTo(another.getDescription())
        : this.expirationDate > anotherDate ? 1 : -1;
  }

  /**
   * A servId of 0 (an ad row) equals only the same instance.
   */
  @Override
  public boolean equals(Object o) {
    if (this.servId != 0 && o instanceof Leaflet) {
      return ((Leaflet) o).getServId() == this.servId;
    } else
      return this == o;
  }

  @Override
  public int hashCode() {
    // Matches equals: a nonzero servId hashes by value so equal leaflets share a hash, and 0 uses
    // the identity hash just as equals uses identity.
    return servId != 0 ? Long.valueOf(servId).hashCode() : super.hashCode();
  }

  public static Leaflet parseNewRest(JSONObject leaflet) {
    // Builds a fresh leaflet. Unlike parse, it leaves sorted false and reads the position from
    // promotedPosition.
    Leaflet result = new Leaflet();
    result.servId = JSONParser.getLong(leaflet, "id");
    JSONObject retailerObject = JSONParser.getJSONObject(leaflet, "network");
    result.networkId = JSONParser.getLong(retailerObject, "id");
    result.networkUrl = JSONParser.getString(retailerObject, "url");
    result.name = JSONParser.getString(leaflet, "name");
    result.description = JSONParser.getString(retailerObject, "name");
    result.numberOfPages = JSONParser.getInt(leaflet, "numberOfPages");
    result.thumbnailUrl = JSONParser.getString(leaflet, "frontMiniature");
    result.startDate = JSONParser.getLong(leaflet, "startDate");
    result.expirationDate = JSONParser.getLong(leaflet, "finishDate");
    result.promoted = JSONParser.getBoolean(leaflet, "promoted");
    result.promotedPosition = JSONParser.getInt(leaflet, "promotedPosition");
    result.startPage = JSONParser.getInt(leaflet, "startPage");
    result.url = JSONParser.getString(leaflet, "leafletUrl");
    return result;
  }

  public boolean isRegular(){
    // Example: servId 42, not sorted and not promoted gives true, while a row with servId 0 or -1
    // gives false.
    return !sorted && !promoted && servId > 0;
  }

}
