/*
 * Defines the value types, enums and message codecs that carry map data between Dart and the
 * Android side over Flutter platform channels. It also declares interfaces for calls coming in
 * from Dart and a class that sends map events back to Dart. Each message class turns itself into a
 * string-keyed map with toMap and is rebuilt by its static fromMap. The codecs wrap those maps in
 * StandardMessageCodec values, each marked by a type byte of 128 or more. Three codecs give the
 * same classes different tag numbers, so a byte only decodes correctly with the codec that wrote
 * it. The event-sender class at the end pairs every send with MapMessageCodec.
 */
package lanvitor.tencent_map;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugin.common.StandardMessageCodec;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings({"unused", "unchecked", "CodeBlock2Expr", "RedundantSuppression"})
public class Pigeon {

  // Each constant's index equals its declaration position, 0 to 2. No fromMap here decodes a
  // MapType, so it reaches the host only as setMapType's parameter.
  public enum MapType {
    normal(0),

    satellite(1),

    dark(2);

    public int index;
    private MapType(final int index) {
      this.index = index;
    }
  }

  // Indexes 0 to 3 match declaration order, and MyLocationStyleMessage.fromMap depends on that: it
  // picks the constant by values()[index]. Reordering the constants without renumbering would
  // decode a different type.
  public enum MyLocationType {
    followNoCenter(0),

    locationRotate(1),

    locationRotateNoCenter(2),

    mapRotateNoCenter(3);

    public int index;
    private MyLocationType(final int index) {
      this.index = index;
    }
  }

  // Returns the same map errorToMap builds for the same exception and adds no fields of its own.
  public static Map<String, Object> wrapError(Throwable exception) {
    return errorToMap(exception);
  }

  // Builds a three-key map: message from toString, code from the class's simple name, details from
  // the cause and the stack trace. For example, new IllegalStateException("x") with no cause
  // yields code "IllegalStateException", message "java.lang.IllegalStateException: x" and details
  // starting "Cause: null, Stacktrace: ".
  public static Map<String, Object> errorToMap(Throwable exception) {
    Map<String, Object> errorMap = new HashMap<>();
    errorMap.put("message", exception.toString());
    errorMap.put("code", exception.getClass().getSimpleName());
    // String concatenation turns a missing cause into the text null rather than failing, and
    // Log.getStackTraceString supplies the trace as text.
    errorMap.put("details", "Cause: " + exception.getCause() + ", Stacktrace: " + Log.getStackTraceString(exception));
    return errorMap;
  }

  /** Represents data sent in messages. */
  public static class IconMessage {
    /**
     * Both fields are optional and independent; toMap and fromMap carry each one through
     * unchanged, null included.
     */
    public @Nullable String asset;
    public @Nullable String getAsset() {
      return asset;
    }

    public void setAsset(@Nullable String setterArg) {
      this.asset = setterArg;
    }

    /**
     * The standard codec carries a byte[] as a byte buffer value and decodes it back to byte[], so
     * fromMap can cast it directly.
     */
    public @Nullable byte[] bytes;
    public @Nullable byte[] getBytes() {
      return bytes;
    }

    public void setBytes(@Nullable byte[] setterArg) {
      this.bytes = setterArg;
    }

    /**
     * Null fields are still written as keys with null values, so the receiver always finds both
     * keys.
     */
    public Map<String, Object> toMap() {
      Map<String, Object> toMapResult = new HashMap<>();
      toMapResult.put("asset", asset);
      toMapResult.put("bytes", bytes);
      return toMapResult;
    }

    /**
     * A missing key and a null value both give a null field; a value of another type, such as a
     * String under bytes, throws ClassCastException at the cast.
     */
    public static IconMessage fromMap(Map<String, Object> map) {
      IconMessage fromMapResult = new IconMessage();
      Object asset = map.get("asset");
      fromMapResult.setAsset((String) asset);
      Object bytes = map.get("bytes");
      fromMapResult.setBytes((byte[]) bytes);
      return fromMapResult;
    }
  }

  /** Represents data sent in messages. */
  public static class LatLngMessage {
    /**
     * Both coordinates are nullable boxed doubles, so a point can be partly or fully unset; no
     * range check is made on either value.
     */
    public @Nullable Double latitude;
    public @Nullable Double getLatitude() {
      return latitude;
    }

    public void setLatitude(@Nullable Double setterArg) {
      this.latitude = setterArg;
    }

    public @Nullable Double longitude;
    public @Nullable Double getLongitude() {
      return longitude;
    }

    public void setLongitude(@Nullable Double setterArg) {
      this.longitude = setterArg;
    }

    public Map<String, Object> toMap() {
      Map<String, Object> toMapResult = new HashMap<>();
      toMapResult.put("latitude", latitude);
      toMapResult.put("longitude", longitude);
      return toMapResult;
    }

    /**
     * The casts need Double values. A Dart integer such as 30 instead of 30.0 is decoded by the
     * standard codec as Integer and fails the cast with ClassCastException.
     */
    public static LatLngMessage fromMap(Map<String, Object> map) {
      LatLngMessage fromMapResult = new LatLngMessage();
      Object latitude = map.get("latitude");
      fromMapResult.setLatitude((Double) latitude);
      Object longitude = map.get("longitude");
      fromMapResult.setLongitude((Double) longitude);
      return fromMapResult;
    }

    /**
     * Collects the two coordinates and copies them into a new message on each build call, so one
     * builder can produce several independent instances.
     */
    public static final class Builder {
      public @Nullable Double latitude;
      public @NonNull Builder withLatitude(@Nullable Double latitude) {
        this.latitude = latitude;
        return this;
      }
      public @Nullable Double longitude;
      public @NonNull Builder withLongitude(@Nullable Double longitude) {
        this.longitude = longitude;
        return this;
      }
      public @NonNull LatLngMessage build() {
        LatLngMessage pigeonReturn = new LatLngMessage();
        pigeonReturn.setLatitude(latitude);
        pigeonReturn.setLongitude(longitude);
        return pigeonReturn;
      }
    }
  }

  /** Represents data sent in messages. */
  public static class MarkerMessage {
    /**
     * Declared non-null, yet a newly constructed MarkerMessage holds null here until setPosition
     * runs; toMap guards for that case.
     */
    public @NonNull LatLngMessage position;
    public @NonNull LatLngMessage getPosition() {
      return position;
    }

    /**
     * Rejects null with IllegalStateException, which is why fromMap fails on a map with no
     * position entry.
     */
    public void setPosition(@NonNull LatLngMessage setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"position\" is null.");
      }
      this.position = setterArg;
    }

    public @Nullable Double alpha;

    public void setAlpha(@Nullable Double setterArg) {
      this.alpha = setterArg;
    }

    public @Nullable Double rotation;

    public void setRotation(@Nullable Double setterArg) {
      this.rotation = setterArg;
    }

    public @Nullable Boolean draggable;

    public void setDraggable(@Nullable Boolean setterArg) {
      this.draggable = setterArg;
    }

    /**
     * Kept as Long because the standard codec decodes a whole number as Integer or Long depending
     * on its size; fromMap widens both to Long.
     */
    public @Nullable Long zIndex;

    public void setZIndex(@Nullable Long setterArg) {
      this.zIndex = setterArg;
    }

    public @Nullable Boolean flat;

    public void setFlat(@Nullable Boolean setterArg) {
      this.flat = setterArg;
    }

    public @Nullable IconMessage icon;
    public @Nullable IconMessage getIcon() {
      return icon;
    }

    public void setIcon(@Nullable IconMessage setterArg) {
      this.icon = setterArg;
    }

    public @Nullable String iconPath;
    public @Nullable String getIconPath() {
      return iconPath;
    }

    public void setIconPath(@Nullable String setterArg) {
      this.iconPath = setterArg;
    }

    /**
     * fromMap fills this with an empty string when the key is missing. A marker built through the
     * constructor and setters keeps null until set.
     */
    public @Nullable String uid;
    public @Nullable String getUid() {
      return uid;
    }

    public void setUid(@Nullable String setterArg) {
      this.uid = setterArg;
    }

    /**
     * The list is passed through untouched, and its length is not checked here.
     * MarkerApi.setAnchor takes the same data as two separate Double arguments.
     */
    public @Nullable List<Double> anchor;

    public void setAnchor(@Nullable List<Double> setterArg) {
      this.anchor = setterArg;
    }

    /**
     * Stored and written as-is. When encoded with ExtendedMessageCodec, each MarkerMessage element
     * is tagged 133 as the writer recurses. On decode the cast is unchecked, so the elements are
     * whatever the codec produced.
     */
    public @Nullable List<MarkerMessage> subList;
    public @Nullable List<MarkerMessage> getSubList() {
      return subList;
    }

    public void setSubList(@Nullable List<MarkerMessage> setterArg) {
      this.subList = setterArg;
    }

    public @Nullable String liveText;

    public void setLiveText(@Nullable String setterArg) {
      this.liveText = setterArg;
    }

    public @Nullable String liveTextColor;

    public void setLiveTextColor(@Nullable String setterArg) {
      this.liveTextColor = setterArg;
    }

    public @Nullable String distance;

    public void setDistance(@Nullable String setterArg) {
      this.distance = setterArg;
    }

    /**
     * Primitive int, so it is 0 on construction and also when fromMap finds no value.
     */
    public int type;

    public void setType(int setterArg) {
      this.type = setterArg;
    }

    /**
     * liveTextSize and onlineTextSize are 0 when a marker is constructed directly but become 10
     * when fromMap finds no value.
     */
    public int liveTextSize;

    public void setLiveTextSize(int setterArg) {
      this.liveTextSize = setterArg;
    }

    public @Nullable String liveColorLeft;

    public void setLiveColorLeft(@Nullable String setterArg) {
      this.liveColorLeft = setterArg;
    }

    public @Nullable String liveColorRight;

    public void setLiveColorRight(@Nullable String setterArg) {
      this.liveColorRight = setterArg;
    }

    public int count;

    public void setCount(int setterArg) {
      this.count = setterArg;
    }

    public int age;

    public void setAge(int setterArg) {
      this.age = setterArg;
    }

    public @Nullable String onlineText;

    public void setOnlineText(@Nullable String setterArg) {
      this.onlineText = setterArg;
    }

    public @Nullable String onlineTextColor;

    public void setOnlineTextColor(@Nullable String setterArg) {
      this.onlineTextColor = setterArg;
    }

    public int onlineTextSize;

    public void setOnlineTextSize(int setterArg) {
      this.onlineTextSize = setterArg;
    }

    public @Nullable String onlineColorLeft;

    public void setOnlineColorLeft(@Nullable String setterArg) {
      this.onlineColorLeft = setterArg;
    }

    public @Nullable String onlineColorRight;

    public void setOnlineColorRight(@Nullable String setterArg) {
      this.onlineColorRight = setterArg;
    }

    /**
     * Nested position and icon are flattened to maps, while anchor and subList go in as lists and
     * the int fields are boxed to Integer. The live_ and online_ keys use snake_case, unlike the
     * camelCase keys before them, so both sides must use these exact spellings.
     */
    public Map<String, Object> toMap() {
      Map<String, Object> toMapResult = new HashMap<>();
      // position.toMap and icon.toMap are called only when the field is set, so a partly built
      // marker can still be encoded.
      toMapResult.put("position", (position == null) ? null : position.toMap());
      toMapResult.put("alpha", alpha);
      toMapResult.put("rotation", rotation);
      toMapResult.put("draggable", draggable);
      toMapResult.put("zIndex", zIndex);
      toMapResult.put("flat", flat);
      toMapResult.put("icon", (icon == null) ? null : icon.toMap());
      toMapResult.put("iconPath", iconPath);
      toMapResult.put("uid", uid);
      toMapResult.put("anchor", anchor);
      toMapResult.put("subList", subList);
      toMapResult.put("live_text", liveText);
      toMapResult.put("live_text_color", liveTextColor);
      toMapResult.put("distance", distance);
      toMapResult.put("type", type);
      toMapResult.put("live_text_size", liveTextSize);
      toMapResult.put("live_color_left", liveColorLeft);
      toMapResult.put("live_color_right", liveColorRight);
      toMapResult.put("count", count);
      toMapResult.put("age", age);
      toMapResult.put("online_text", onlineText);
      toMapResult.put("online_text_color", onlineTextColor);
      toMapResult.put("online_text_size", onlineTextSize);
      toMapResult.put("online_color_left", onlineColorLeft);
      toMapResult.put("online_color_right", onlineColorRight);
      return toMapResult;
    }

    /**
     * For missing keys, string fields default to an empty string and int fields to 0, or 10 for
     * the two text sizes. The Double, Boolean and nested fields stay null. A map without position
     * throws IllegalStateException from setPosition before any later key is read.
     */
    public static MarkerMessage fromMap(Map<String, Object> map) {
      MarkerMessage fromMapResult = new MarkerMessage();
      Object position = map.get("position");
      fromMapResult.setPosition((position == null) ? null : LatLngMessage.fromMap((Map<String, Object>) position));
      Object alpha = map.get("alpha");
      fromMapResult.setAlpha((Double) alpha);
      Object rotation = map.get("rotation");
      fromMapResult.setRotation((Double) rotation);
      Object draggable = map.get("draggable");
      fromMapResult.setDraggable((Boolean) draggable);
      Object zIndex = map.get("zIndex");
      // Accepts both integer widths: a decoded Integer 5 becomes Long 5 through intValue widening,
      // and a Long passes through. Any other number type throws ClassCastException.
      fromMapResult.setZIndex((zIndex == null) ? null
          : Long.valueOf((zIndex instanceof Integer) ? ((Integer) zIndex).intValue() : ((Long) zIndex).longValue()));
      Object flat = map.get("flat");
      fromMapResult.setFlat((Boolean) flat);
      Object icon = map.get("icon");
      fromMapResult.setIcon((icon == null) ? null : IconMessage.fromMap((Map<String, Object>) icon));
      Object iconPath = map.get("iconPath");
      fromMapResult.setIconPath((String) iconPath);
      Object uid = map.get("uid");
      // toString lets a non-string uid, such as Integer 42, arrive as "42" instead of failing a
      // cast.
      fromMapResult.setUid((uid == null) ? "" : uid.toString());
      Object anchor = map.get("anchor");
      fromMapResult.setAnchor((List<Double>) anchor);
      Object subList = map.get("subList");
      fromMapResult.setSubList((List<MarkerMessage>) subList);
      Object liveText = map.get("live_text");
      fromMapResult.setLiveText((liveText == null) ? "" : liveText.toString());
      Object liveTextColor = map.get("live_text_color");
      fromMapResult.setLiveTextColor((liveTextColor == null) ? "" : liveTextColor.toString());
      Object distance = map.get("distance");
      fromMapResult.setDistance((distance == null) ? "" : distance.toString());
      Object type = map.get("type");
      // These int fields cast to Integer. A whole number too large for 32 bits is decoded by the
      // standard codec as Long and throws ClassCastException here.
      fromMapResult.setType((type == null) ? 0 : (Integer) type);
      Object liveTextSize = map.get("live_text_size");
      // Only null triggers the default of 10; an explicit 0 is kept as 0.
      fromMapResult.setLiveTextSize((liveTextSize == null) ? 10 : (Integer) liveTextSize);
      Object liveColorLeft = map.get("live_color_left");
      fromMapResult.setLiveColorLeft((liveColorLeft == null) ? "" : liveColorLeft.toString());
      Object liveColorRight = map.get("live_color_right");
      fromMapResult.setLiveColorRight((liveColorRight == null) ? "" : liveColorRight.toString());
      Object count = map.get("count");
      fromMapResult.setCount((count == null) ? 0 : (Integer) count);
      Object age = map.get("age");
      fromMapResult.setAge((age == null) ? 0 : (Integer) age);
      Object onlineText = map.get("online_text");
      fromMapResult.setOnlineText((onlineText == null) ? "" : onlineText.toString());
      Object onlineTextColor = map.get("online_text_color");
      fromMapResult.setOnlineTextColor((onlineTextColor == null) ? "" : onlineTextColor.toString());
      Object onlineTextSize = map.get("online_text_size");
      fromMapResult.setOnlineTextSize((onlineTextSize == null) ? 10 : (Integer) onlineTextSize);
      Object onlineColorLeft = map.get("online_color_left");
      fromMapResult.setOnlineColorLeft((onlineColorLeft == null) ? "" : onlineColorLeft.toString());
      Object onlineColorRight = map.get("online_color_right");
      fromMapResult.setOnlineColorRight((onlineColorRight == null) ? "" : onlineColorRight.toString());
      return fromMapResult;
    }
  }

  /** Represents data sent in messages. */
  public static class MyLocationStyleMessage {
    public @Nullable MyLocationType myLocationType;
    public @Nullable MyLocationType getMyLocationType() {
      return myLocationType;
    }

    public void setMyLocationType(@Nullable MyLocationType setterArg) {
      this.myLocationType = setterArg;
    }

    public Map<String, Object> toMap() {
      Map<String, Object> toMapResult = new HashMap<>();
      // Writes the constant's index, for example 3 for mapRotateNoCenter, or null when unset.
      toMapResult.put("myLocationType", (myLocationType == null) ? null : myLocationType.index);
      return toMapResult;
    }

    public static MyLocationStyleMessage fromMap(Map<String, Object> map) {
      MyLocationStyleMessage fromMapResult = new MyLocationStyleMessage();
      Object myLocationType = map.get("myLocationType");
      // Turns the index back into a constant by array position, so 1 gives locationRotate. An
      // index outside 0 to 3 throws ArrayIndexOutOfBoundsException, and a Long value fails the
      // Integer cast.
      fromMapResult.setMyLocationType((myLocationType == null) ? null : MyLocationType.values()[(Integer) myLocationType]);
      return fromMapResult;
    }
  }

  /** Represents data sent in messages. */
  public static class CameraPositionMessage {
    public @Nullable Double bearing;
    public @Nullable Double getBearing() {
      return bearing;
    }

    public void setBearing(@Nullable Double setterArg) {
      this.bearing = setterArg;
    }

    public @Nullable LatLngMessage target;
    public @Nullable LatLngMessage getTarget() {
      return target;
    }

    public void setTarget(@Nullable LatLngMessage setterArg) {
      this.target = setterArg;
    }

    public @Nullable String centerCity;

    public void setCenterCity(@Nullable String setterArg) {
      this.centerCity = setterArg;
    }

    public @Nullable Double tilt;
    public @Nullable Double getTilt() {
      return tilt;
    }

    public void setTilt(@Nullable Double setterArg) {
      this.tilt = setterArg;
    }

    public @Nullable Double zoom;
    public @Nullable Double getZoom() {
      return zoom;
    }

    public void setZoom(@Nullable Double setterArg) {
      this.zoom = setterArg;
    }

    /**
     * cities and users have no getters and are stored by reference, so later changes to the passed
     * list show up in this message.
     */
    public @Nullable List<String> cities;

    public void setCities(@Nullable List<String> setterArg) {
      this.cities = setterArg;
    }

    public @Nullable List<String> users;

    public void setUsers(@Nullable List<String> setterArg) {
      this.users = setterArg;
    }

    /**
     * Only target is converted to a nested map; the two string lists are placed as-is and encoded
     * by the standard codec.
     */
    public Map<String, Object> toMap() {
      Map<String, Object> toMapResult = new HashMap<>();
      toMapResult.put("bearing", bearing);
      toMapResult.put("target", (target == null) ? null : target.toMap());
      toMapResult.put("centerCity", centerCity);
      toMapResult.put("tilt", tilt);
      toMapResult.put("zoom", zoom);
      toMapResult.put("cities", cities);
      toMapResult.put("users", users);
      return toMapResult;
    }

    /**
     * Every field may be absent and then stays null. bearing, tilt and zoom must decode as Double,
     * so an integer value from Dart fails the cast.
     */
    public static CameraPositionMessage fromMap(Map<String, Object> map) {
      CameraPositionMessage fromMapResult = new CameraPositionMessage();
      Object bearing = map.get("bearing");
      fromMapResult.setBearing((Double) bearing);
      Object target = map.get("target");
      fromMapResult.setTarget((target == null) ? null : LatLngMessage.fromMap((Map<String, Object>) target));
      Object centerCity = map.get("centerCity");
      fromMapResult.setCenterCity((String) centerCity);
      Object tilt = map.get("tilt");
      fromMapResult.setTilt((Double) tilt);
      Object zoom = map.get("zoom");
      fromMapResult.setZoom((Double) zoom);
      Object cities = map.get("cities");
      fromMapResult.setCities((List<String>) cities);
      Object users = map.get("users");
      fromMapResult.setUsers((List<String>) users);
      return fromMapResult;
    }

    /**
     * Unlike LatLngMessage.Builder, this builder covers every field of its message, including the
     * two lists and centerCity.
     */
    public static final class Builder {
      public @Nullable Double bearing;
      public @NonNull Builder withBearing(@Nullable Double bearing) {
        this.bearing = bearing;
        return this;
      }
      public @Nullable LatLngMessage target;
      public @NonNull Builder withTarget(@Nullable LatLngMessage target) {
        this.target = target;
        return this;
      }
      public @Nullable Double tilt;
      public @NonNull Builder withTilt(@Nullable Double tilt) {
        this.tilt = tilt;
        return this;
      }
      public @Nullable Double zoom;
      public @NonNull Builder withZoom(@Nullable Double zoom) {
        this.zoom = zoom;
        return this;
      }
      public @Nullable List<String> cities;
      public @NonNull Builder withCities(@Nullable List<String> cities) {
        this.cities = cities;
        return this;
      }
      public @Nullable List<String> users;
      public @NonNull Builder withUsers(@Nullable List<String> users) {
        this.users = users;
        return this;
      }
      public @Nullable String centerCity;
      public @NonNull Builder withCenterCity(@Nullable String centerCity) {
        this.centerCity = centerCity;
        return this;
      }
      /**
       * Each call returns a fresh message, but the lists are handed over by reference, so two
       * builds from one builder share the same list objects.
       */
      public @NonNull CameraPositionMessage build() {
        CameraPositionMessage pigeonReturn = new CameraPositionMessage();
        pigeonReturn.setBearing(bearing);
        pigeonReturn.setTarget(target);
        pigeonReturn.setTilt(tilt);
        pigeonReturn.setZoom(zoom);
        pigeonReturn.setCities(cities);
        pigeonReturn.setUsers(users);
        pigeonReturn.setCenterCity(centerCity);
        return pigeonReturn;
      }
    }
  }

  /** Represents data sent in messages. */
  public static class PlaceMessage {
    /**
     * The setters require both fields; direct field access skips that check, which is why toMap
     * still guards position for null.
     */
    public @NonNull String name;

    public void setName(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"name\" is null.");
      }
      this.name = setterArg;
    }

    public @NonNull LatLngMessage position;

    public void setPosition(@NonNull LatLngMessage setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"position\" is null.");
      }
      this.position = setterArg;
    }

    public Map<String, Object> toMap() {
      Map<String, Object> toMapResult = new HashMap<>();
      toMapResult.put("name", name);
      toMapResult.put("position", (position == null) ? null : position.toMap());
      return toMapResult;
    }

    public static PlaceMessage fromMap(Map<String, Object> map) {
      PlaceMessage fromMapResult = new PlaceMessage();
      Object name = map.get("name");
      // A missing name becomes null through the cast and is rejected by setName with
      // IllegalStateException; a non-string value throws ClassCastException first.
      fromMapResult.setName((String) name);
      Object position = map.get("position");
      fromMapResult.setPosition((position == null) ? null : LatLngMessage.fromMap((Map<String, Object>) position));
      return fromMapResult;
    }
  }

  /** Represents data sent in messages. */
  public static class PolylineMessage {
    /**
     * The point list is passed through as-is. With ExtendedMessageCodec, LatLngMessage elements
     * are written with their own tag. On decode the generic cast is unchecked, so the elements are
     * whatever the codec returned.
     */
    public @Nullable List<LatLngMessage> points;

    public void setPoints(@Nullable List<LatLngMessage> setterArg) {
      this.points = setterArg;
    }

    public Map<String, Object> toMap() {
      Map<String, Object> toMapResult = new HashMap<>();
      toMapResult.put("points", points);
      return toMapResult;
    }

    public static PolylineMessage fromMap(Map<String, Object> map) {
      PolylineMessage fromMapResult = new PolylineMessage();
      Object points = map.get("points");
      fromMapResult.setPoints((List<LatLngMessage>) points);
      return fromMapResult;
    }
  }

  /** Represents data sent in messages. */
  public static class LocationMessage {
    /**
     * Carries a position plus bearing and accuracy, all optional Doubles; no units or ranges are
     * enforced here.
     */
    public @Nullable Double latitude;
    public @Nullable Double getLatitude() {
      return latitude;
    }

    public void setLatitude(@Nullable Double setterArg) {
      this.latitude = setterArg;
    }

    public @Nullable Double longitude;
    public @Nullable Double getLongitude() {
      return longitude;
    }

    public void setLongitude(@Nullable Double setterArg) {
      this.longitude = setterArg;
    }

    public @Nullable Double bearing;
    public @Nullable Double getBearing() {
      return bearing;
    }

    public void setBearing(@Nullable Double setterArg) {
      this.bearing = setterArg;
    }

    public @Nullable Double accuracy;
    public @Nullable Double getAccuracy() {
      return accuracy;
    }

    public void setAccuracy(@Nullable Double setterArg) {
      this.accuracy = setterArg;
    }

    public Map<String, Object> toMap() {
      Map<String, Object> toMapResult = new HashMap<>();
      toMapResult.put("latitude", latitude);
      toMapResult.put("longitude", longitude);
      toMapResult.put("bearing", bearing);
      toMapResult.put("accuracy", accuracy);
      return toMapResult;
    }

    /**
     * Same Double-cast rule as LatLngMessage: each present value must decode as a floating-point
     * number.
     */
    public static LocationMessage fromMap(Map<String, Object> map) {
      LocationMessage fromMapResult = new LocationMessage();
      Object latitude = map.get("latitude");
      fromMapResult.setLatitude((Double) latitude);
      Object longitude = map.get("longitude");
      fromMapResult.setLongitude((Double) longitude);
      Object bearing = map.get("bearing");
      fromMapResult.setBearing((Double) bearing);
      Object accuracy = map.get("accuracy");
      fromMapResult.setAccuracy((Double) accuracy);
      return fromMapResult;
    }
  }

  // Extends the standard codec with tags 128 to 135 for seven message classes. Any other value or
  // tag falls through to the standard encoding.
  public static class ExtendedMessageCodec extends StandardMessageCodec {
    /**
     * The codec keeps no per-call state, so this one shared object can serve every channel that
     * uses it.
     */
    public static final ExtendedMessageCodec INSTANCE = new ExtendedMessageCodec();
    @Override
    public Object readValueOfType(byte type, ByteBuffer buffer) {
      // Called by the standard codec after it reads a type byte. For a custom tag, the next value
      // in the buffer is the message's map, read with readValue, and that map can itself hold
      // further tagged values.
      switch (type) {
        // Custom tags start at 128 to stay clear of the small type bytes the standard codec uses
        // for its own types.
        case (byte)128:     
          return IconMessage.fromMap((Map<String, Object>) readValue(buffer));
        
        case (byte)129:     
          return CameraPositionMessage.fromMap((Map<String, Object>) readValue(buffer));
        
        case (byte)130:     
          return LatLngMessage.fromMap((Map<String, Object>) readValue(buffer));
        
        case (byte)131:     
          return LatLngMessage.fromMap((Map<String, Object>) readValue(buffer));
        
        case (byte)132:     
          return LocationMessage.fromMap((Map<String, Object>) readValue(buffer));
        
        case (byte)133:     
          return MarkerMessage.fromMap((Map<String, Object>) readValue(buffer));
        
        case (byte)134:     
          return MyLocationStyleMessage.fromMap((Map<String, Object>) readValue(buffer));
        
        case (byte)135:     
          return PolylineMessage.fromMap((Map<String, Object>) readValue(buffer));
        
        // Unknown tags go to the standard codec, which throws IllegalArgumentException for tags it
        // does not recognise either.
        default:      
          return super.readValueOfType(type, buffer);
        
      }
    }
    /**
     * Writes the tag byte, then recurses with the message's map, so nested messages inside that
     * map are tagged in turn. For example, a LatLngMessage with latitude 30.5 and longitude 120.1
     * becomes byte 130 followed by a standard map of those two keys. The first matching instanceof
     * branch decides the tag.
     */
    @Override
    public void writeValue(ByteArrayOutputStream stream, Object value) {
      if (value instanceof IconMessage) {
        stream.write(128);
        writeValue(stream, ((IconMessage) value).toMap());
      } else 
      if (value instanceof CameraPositionMessage) {
        stream.write(129);
        writeValue(stream, ((CameraPositionMessage) value).toMap());
      } else 
      if (value instanceof LatLngMessage) {
        stream.write(130);
        writeValue(stream, ((LatLngMessage) value).toMap());
      } else 
      if (value instanceof LatLngMessage) {
        stream.write(131);
        writeValue(stream, ((LatLngMessage) value).toMap());
      } else 
      if (value instanceof LocationMessage) {
        stream.write(132);
        writeValue(stream, ((LocationMessage) value).toMap());
      } else 
      if (value instanceof MarkerMessage) {
        stream.write(133);
        writeValue(stream, ((MarkerMessage) value).toMap());
      } else 
      if (value instanceof MyLocationStyleMessage) {
        stream.write(134);
        writeValue(stream, ((MyLocationStyleMessage) value).toMap());
      } else 
      if (value instanceof PolylineMessage) {
        stream.write(135);
        writeValue(stream, ((PolylineMessage) value).toMap());
      } else 
{
        // Everything else, including the maps produced by the branches above, uses the standard
        // encoding.
        super.writeValue(stream, value);
      }
    }
  }

  // Knows only IconMessage as 128 and LatLngMessage as 129. Tag 129 means CameraPositionMessage in
  // ExtendedMessageCodec, so writer and reader must use the same codec class.
  public static class IconLatLngCodec extends StandardMessageCodec {
    public static final IconLatLngCodec INSTANCE = new IconLatLngCodec();
    @Override
    public Object readValueOfType(byte type, ByteBuffer buffer) {
      switch (type) {
        case (byte)128:     
          return IconMessage.fromMap((Map<String, Object>) readValue(buffer));
        
        case (byte)129:     
          return LatLngMessage.fromMap((Map<String, Object>) readValue(buffer));
        
        default:      
          return super.readValueOfType(type, buffer);
        
      }
    }
    @Override
    public void writeValue(ByteArrayOutputStream stream, Object value) {
      if (value instanceof IconMessage) {
        stream.write(128);
        writeValue(stream, ((IconMessage) value).toMap());
      } else 
      if (value instanceof LatLngMessage) {
        stream.write(129);
        writeValue(stream, ((LatLngMessage) value).toMap());
      } else 
{
        super.writeValue(stream, value);
      }
    }
  }

  // Adds no tags, so it behaves exactly like StandardMessageCodec. A message object passed to it
  // is rejected by the standard writer with IllegalArgumentException.
  public static class DefaultMessageCodec extends StandardMessageCodec {
    public static final DefaultMessageCodec INSTANCE = new DefaultMessageCodec();
  }
  /** Handlers of marker messages from Flutter. */
  public interface MarkerApi {
    /**
     * Every method takes a String first, followed by the new value or values. None returns a
     * result, so an implementation can only signal failure by throwing.
     */
    void setPosition(@NonNull String arg0, @NonNull LatLngMessage arg1);
    void setRotation(@NonNull String arg0, @NonNull Double arg1);
    void setAlpha(@NonNull String arg0, @NonNull Double arg1);
    void setDraggable(@NonNull String arg0, @NonNull Boolean arg1);
    void setZIndex(@NonNull String arg0, @NonNull Long arg1);
    /**
     * Receives the anchor as two separate Doubles, while MarkerMessage keeps it as a list.
     */
    void setAnchor(@NonNull String arg0, @NonNull Double arg1, @NonNull Double arg2);
    void setIcon(@NonNull String arg0, @NonNull IconMessage arg1);
    void remove(@NonNull String arg0);
  }
  /** Handler of marker visibility messages from Flutter. */
  public interface MarkerVisibilityApi {
    void setVisible(@NonNull String arg0, @NonNull Boolean arg1);
  }
  // Tags 128 to 131 stand for camera position, point, location and place messages. The
  // event-sender class below uses this codec, so whatever it sends must be one of these or a
  // standard value.
  public static class MapMessageCodec extends StandardMessageCodec {
    public static final MapMessageCodec INSTANCE = new MapMessageCodec();
    @Override
    public Object readValueOfType(byte type, ByteBuffer buffer) {
      switch (type) {
        case (byte)128:     
          return CameraPositionMessage.fromMap((Map<String, Object>) readValue(buffer));
        
        case (byte)129:     
          return LatLngMessage.fromMap((Map<String, Object>) readValue(buffer));
        
        case (byte)130:     
          return LocationMessage.fromMap((Map<String, Object>) readValue(buffer));
        
        case (byte)131:     
          return PlaceMessage.fromMap((Map<String, Object>) readValue(buffer));
        
        default:      
          return super.readValueOfType(type, buffer);
        
      }
    }
    /**
     * CameraPositionMessage is tagged 128, and when writeValue recurses on its map the nested
     * target gets tag 129.
     */
    @Override
    public void writeValue(ByteArrayOutputStream stream, Object value) {
      if (value instanceof CameraPositionMessage) {
        stream.write(128);
        writeValue(stream, ((CameraPositionMessage) value).toMap());
      } else 
      if (value instanceof LatLngMessage) {
        stream.write(129);
        writeValue(stream, ((LatLngMessage) value).toMap());
      } else 
      if (value instanceof LocationMessage) {
        stream.write(130);
        writeValue(stream, ((LocationMessage) value).toMap());
      } else 
      if (value instanceof PlaceMessage) {
        stream.write(131);
        writeValue(stream, ((PlaceMessage) value).toMap());
      } else 
{
        super.writeValue(stream, value);
      }
    }
  }

  /** Handlers of map messages from Flutter. */
  public interface MapHostApi {
    /**
     * Methods that change state return nothing, while the add and update methods return a String
     * and removeMarker returns a boolean. setZoom and setMaxZoomLevel take primitives, so they can
     * never receive null.
     */
    void setIndoorEnabled(@NonNull Boolean arg0);
    void setBuildingEnabled(@NonNull Boolean arg0);
    void setMapType(@NonNull MapType arg0);
    void setTrafficEnabled(@NonNull Boolean arg0);
    void setScaleControlsEnabled(@NonNull Boolean arg0);
    void setMyLocationEnabled(@NonNull Boolean arg0);
    void setMyLocationStyle(@NonNull MyLocationStyleMessage arg0);
    void setCompassEnabled(@NonNull Boolean arg0);
    void moveToMyLocation();
    void moveToLocation(@NonNull LocationMessage arg0);
    void animateCamera(@NonNull CameraPositionMessage arg0, @NonNull Long arg1);
    void setZoom(double arg0);
    void setZoomGesturesEnabled(@NonNull Boolean arg0);
    void clearMap();
    void resetView();
    void setMaxZoomLevel(int arg0);
    void setScrollGesturesEnabled(@NonNull Boolean arg0);
    void setTiltGesturesEnabled(@NonNull Boolean arg0);
    void setRotateGesturesEnabled(@NonNull Boolean arg0);
    void setAllGesturesEnabled(@NonNull Boolean arg0);
    boolean isAllGesturesEnabled(@NonNull Boolean arg0);
    void pause();
    void stop();
    void start();
    String addPolyline(@NonNull PolylineMessage arg0);
    String addMarkers(@NonNull List<MarkerMessage> arg0);
    String addMarker(@NonNull MarkerMessage arg0);
    String updateMarker(@NonNull MarkerMessage arg0);
    boolean removeMarker(@NonNull String arg0);
  }
  /** Sends map events to Flutter. */
  public static class TencentMapFlutterApi {
    /**
     * Fixed at construction; every event method sends through this messenger.
     */
    public final @NonNull BinaryMessenger binaryMessenger;
    public TencentMapFlutterApi(@NonNull BinaryMessenger argBinaryMessenger){
      this.binaryMessenger = argBinaryMessenger;
    }
    /**
     * Every event method below calls this with null once the Dart side replies.
     */
    public interface Reply<T> {
      void reply(T reply);
    }
    /** The codec used by TencentMapFlutterApi. */
    public static @NonNull MessageCodec<Object> getCodec() {
      // The Dart listener for these channel names must use a codec with the same tag numbers, or
      // tagged messages will not decode.
      return MapMessageCodec.INSTANCE;
    }
    /**
     * Each event method builds a new BasicMessageChannel for its own name and sends one message.
     * Building the channel only to send registers no handler on the messenger.
     */
    public void onCameraMove(@NonNull CameraPositionMessage arg, @NonNull Reply<Void> callback) {
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.TencentMapHandler.onCameraMove", getCodec());
      // Arguments travel as a list, even for a single value, so Dart reads them by position. The
      // CameraPositionMessage inside is tagged 128 by MapMessageCodec.
      ArrayList<Object> arguments = new ArrayList<>(Arrays.asList(arg));
      // The reply content is ignored, and callback receives null whatever Dart returned.
      channel.send(arguments, channelReply -> {
        callback.reply(null);
      });
    }
    public void onCameraIdle(@NonNull CameraPositionMessage arg, @NonNull Reply<Void> callback) {
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.TencentMapHandler.onCameraIdle", getCodec());
      ArrayList<Object> arguments = new ArrayList<>(Arrays.asList(arg));
      channel.send(arguments, channelReply -> {
        callback.reply(null);
      });
    }
    public void onGetNearCities(@NonNull CameraPositionMessage arg, @NonNull Reply<Void> callback) {
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.TencentMapHandler.onGetNearCities", getCodec());
      ArrayList<Object> arguments = new ArrayList<>(Arrays.asList(arg));
      channel.send(arguments, channelReply -> {
        callback.reply(null);
      });
    }
    public void onGetCenter(@NonNull CameraPositionMessage arg, @NonNull Reply<Void> callback) {
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.TencentMapHandler.onGetCenter", getCodec());
      ArrayList<Object> arguments = new ArrayList<>(Arrays.asList(arg));
      channel.send(arguments, channelReply -> {
        callback.reply(null);
      });
    }
    /**
     * Sends a plain String, which needs no custom tag.
     */
    public void onTapMarker(@NonNull String arg, @NonNull Reply<Void> callback) {
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.TencentMapHandler.onTapMarker", getCodec());
      ArrayList<Object> arguments = new ArrayList<>(Arrays.asList(arg));
      channel.send(arguments, channelReply -> {
        callback.reply(null);
      });
    }
    /**
     * Sends a single CameraPositionMessage, the same payload type as onCameraMove, on its own
     * channel name.
     */
    public void onTapMarkers(@NonNull CameraPositionMessage arg, @NonNull Reply<Void> callback) {
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.TencentMapHandler.onTapMarkers", getCodec());
      ArrayList<Object> arguments = new ArrayList<>(Arrays.asList(arg));
      channel.send(arguments, channelReply -> {
        callback.reply(null);
      });
    }
    /**
     * lat and lon are autoboxed to Double and sent as a two-element list, latitude first; the
     * standard codec writes them as plain doubles.
     */
    public void onDown(double lat, double lon, @NonNull Reply<Void> callback) {
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.TencentMapHandler.onDown", getCodec());
      ArrayList<Object> arguments = new ArrayList<>(Arrays.asList(lat, lon));
      channel.send(arguments, channelReply -> {
        callback.reply(null);
      });
    }
    public void onScroll(double lat, double lon, @NonNull Reply<Void> callback) {
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.TencentMapHandler.onScroll", getCodec());
      ArrayList<Object> arguments = new ArrayList<>(Arrays.asList(lat, lon));
      channel.send(arguments, channelReply -> {
        callback.reply(null);
      });
    }
    /**
     * onUp uses the same latitude-then-longitude order as onDown, so Dart handlers must read index
     * 0 as latitude.
     */
    public void onUp(double lat, double lon, @NonNull Reply<Void> callback) {
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.TencentMapHandler.onUp", getCodec());
      ArrayList<Object> arguments = new ArrayList<>(Arrays.asList(lat, lon));
      channel.send(arguments, channelReply -> {
        callback.reply(null);
      });
    }
    /**
     * Same two-value payload as onDown on a separate channel name, with its reply likewise reduced
     * to a null callback.
     */
    public void onFling(double lat, double lon, @NonNull Reply<Void> callback) {
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.TencentMapHandler.onFling", getCodec());
      ArrayList<Object> arguments = new ArrayList<>(Arrays.asList(lat, lon));
      channel.send(arguments, channelReply -> {
        callback.reply(null);
      });
    }
  }
}
