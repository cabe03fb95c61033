/*
 * Resolves every setting of a badge once, at construction, into the `state` object. For each
 * property it takes the value stored in a SavedState if that value is set; otherwise it uses the
 * styled attribute from the badge style; otherwise it uses a dimension, string or style resource
 * or a literal default. The caller's SavedState is kept as overrideState, and setAlpha writes into
 * both objects so the stored one keeps up with later changes. Every getter reads the resolved
 * `state`. SavedState is Parcelable and writes and reads its fields in one fixed order; -2 in
 * several int fields, 0 in resource ids and null in object fields mean "not set".
 */
package badge;

import res.Dimen;
import res.Plurals;
import res.Strings;
import res.Style;
import res.Styleable;
import resources.ColorResources;
import resources.TextAppearance;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

import com.google.android.material.internal.p_2;

import java.util.Locale;

public final class BadgeState {

  // Graphical resources
  final int badgeRadius;
  /**
   * This and badgeRadius come straight from dimension resources, not from styled attributes, so
   * neither a badge style nor a SavedState can change them.
   */
  final int badgeWithTextRadius;

  // Layout
  final float maxBadgeHeight;

  // Relative layout
  final float horizontalOffset;
  /**
   * The four float offsets here come from the Badge_*Offset attributes, with dimension resources
   * as fallback. They are separate from the int pixel offsets in state, which come from the
   * *Pixels attributes and default to 0.
   */
  final float verticalOffset;
  final float horizontalOffsetWithText;
  final float verticalOffsetWithText;
  /**
   * Taken only from the style, defaulting to 1, and not stored in SavedState, so a parcel round
   * trip does not carry it.
   */
  int fixedEdge;
  /**
   * Like maxBadgeHeight, this is -1 when the style does not set it; it is read with
   * getDimensionPixelSize, so it holds a whole pixel count stored as a float.
   */
  final float maxBadgeWidth;
  /**
   * The SavedState the caller passed, or the fresh one made when it passed null; it keeps the
   * caller's unset markers, while state holds resolved values.
   */
  private final BadgeState.SavedState overrideState;
  /**
   * After the constructor, most fields here hold concrete values, but maxCharacterCount and
   * maxNumber can still be -2, and text and contentDescription can still be null.
   */
  private final BadgeState.SavedState state;

  /**
   * A non-null savedState is modified in place: its styleResId is replaced when badgeResId is
   * nonzero, and the object itself becomes overrideState.
   */
  BadgeState(Context context, int badgeResId, int defStyleAttr, int defStyleRes, SavedState savedState) {
    this.state = new BadgeState.SavedState();

    // A fresh SavedState has only unset markers (apart from alpha 255 and visible true), so almost
    // every property falls through to the style.
    if (savedState == null) {
      savedState = new BadgeState.SavedState();
    }
    // A zero badgeResId keeps the saved styleResId, so a restored badge reloads the same style; if
    // that id is also 0, no attribute set is loaded.
    if (badgeResId != 0) {
      savedState.styleResId = badgeResId;
    }

    // ta is the source for every attribute read below until it is recycled.
    final TypedArray ta = this.obtainStyledAttributes(context, savedState.styleResId, defStyleAttr, defStyleRes);
    Resources res = context.getResources();
    this.maxBadgeWidth = ta.getDimensionPixelSize(Styleable.Badge_maxBadgeWidth, -1);

    this.badgeRadius = context.getResources().getDimensionPixelSize(Dimen.badge_radius);

    this.badgeWithTextRadius = context.getResources().getDimensionPixelSize(Dimen.badge_with_text_radius);

    this.maxBadgeHeight = ta.getDimensionPixelSize(Styleable.Badge_maxBadgeHeight, -1);

    this.horizontalOffset = ta.getDimension(Styleable.Badge_horizontalOffset, (float) res.getDimension(Dimen.badge_horizontal_offset));
    this.verticalOffset = ta.getDimension(Styleable.Badge_verticalOffset, (float) res.getDimension(Dimen.badge_vertical_offset));
    // The WithText floats fall back to the same badge_horizontal_offset and badge_vertical_offset
    // resources as the plain offsets, not to the plain attribute values.
    this.horizontalOffsetWithText = ta.getDimension(Styleable.Badge_horizontalOffsetWithText, (float) res.getDimension(Dimen.badge_horizontal_offset));
    this.verticalOffsetWithText = ta.getDimension(Styleable.Badge_verticalOffsetWithText, (float) res.getDimension(Dimen.badge_vertical_offset));

    this.fixedEdge = ta.getInt(Styleable.Badge_fixedEdge, 1);
    // -2 means unset and resolves to 255, full opacity; alpha never consults the style.
    this.state.alpha = savedState.alpha == -2 ? 255 : savedState.alpha;
    // For example, a saved 5 gives 5. A saved -2 with Badge_number 3 in the style gives 3. A saved
    // -2 with no attribute gives -1, which hasNumber reads as "no number".
    if (savedState.number != -2) {
      this.state.number = savedState.number;
    } else {
      if(ta.hasValue(Styleable.Badge_number)) {
        this.state.number = ta.getInt(Styleable.Badge_number, 0);
      } else {
        this.state.number = -1;
      }
    }

    // Text stays null when neither source has one, and hasText then reports false.
    if (savedState.text != null) {
      this.state.text = savedState.text;
    } else if (ta.hasValue(Styleable.Badge_text)) {
      this.state.text = ta.getString(Styleable.Badge_text);
    }

    // The description is copied as is and may stay null; the numberless text, the plural resource
    // and the quantity string fall back to defaults when they are null or 0.
    this.state.contentDescription = savedState.contentDescription;
    this.state.contentDescriptionNumberless = savedState.contentDescriptionNumberless == null ? context.getString(Strings.badge_numberless_content_description) : savedState.contentDescriptionNumberless;
    this.state.contentDescriptionResId = savedState.contentDescriptionResId == 0 ? Plurals.badge_content_description : savedState.contentDescriptionResId;
    this.state.contentDescriptionQuantityResId = savedState.contentDescriptionQuantityResId == 0 ? Strings.badge_content_description_quantity : savedState.contentDescriptionQuantityResId;
    // A null visible, which only a parcel can produce, counts as visible.
    this.state.visible = savedState.visible == null || ((Boolean) savedState.visible).booleanValue();
    // When neither source sets them, these two stay -2, because the attribute read also defaults
    // to -2; getMaxCharacterCount and getMaxNumber can therefore return -2.
    this.state.maxCharacterCount = savedState.maxCharacterCount == -2 ? ta.getInt(Styleable.Badge_maxCharacterCount, -2) : savedState.maxCharacterCount;
    this.state.maxNumber = savedState.maxNumber == -2 ? ta.getInt(Styleable.Badge_maxNumber, -2) : savedState.maxNumber;
    // Both style resource ids default to Style.Badge, and both theme ids below default to 0.
    this.state.backgroundResId = savedState.backgroundResId == null ?
      ta.getResourceId(Styleable.Badge_background, Style.Badge) :
      savedState.backgroundResId;
    this.state.backgroundThemeResId = savedState.backgroundThemeResId == null ?
      ta.getResourceId(Styleable.Badge_backgroundTheme, 0) :
      savedState.backgroundThemeResId;
    this.state.contentResId = savedState.contentResId == null ?
      ta.getResourceId(Styleable.Badge_content, Style.Badge) :
      savedState.contentResId;
    this.state.contentThemeResId = savedState.contentThemeResId == null ?
      ta.getResourceId(Styleable.Badge_contentTheme, 0) :
      savedState.contentThemeResId;
    // A color is stored as the default color of the attribute's color state list, so
    // state-dependent colors collapse to one value.
    this.state.backgroundColor = savedState.backgroundColor == null ?
      readColor(context, ta, Styleable.Badge_backgroundColor) :
      savedState.backgroundColor;
    // This must be resolved before foregroundColor, whose last fallback builds a TextAppearance
    // from this id.
    if (savedState.textAppearanceResId != null) {
      this.state.textAppearanceResId = savedState.textAppearanceResId;
    } else {
      this.state.textAppearanceResId = ta.getResourceId(Styleable.Badge_textAppearance, Style.TextAppearance_Badge);
    }

    // The foreground color comes from the saved value, then Badge_foregroundColor, then the
    // default text color of the resolved text appearance.
    if (savedState.foregroundColor != null) {
      this.state.foregroundColor = savedState.foregroundColor;
    } else if (ta.hasValue(Styleable.Badge_foregroundColor)) {
      this.state.foregroundColor = readColor(context, ta, Styleable.Badge_foregroundColor);
    } else {
      TextAppearance textAppearance = new TextAppearance(context, this.state.textAppearanceResId);
      this.state.foregroundColor = textAppearance.getTextColor().getDefaultColor();
    }

    this.state.gravity = savedState.gravity == null ?
      ta.getInt(Styleable.Badge_gravity, 8388661) :
      savedState.gravity;
    // Width and height default to the badge_width and badge_height dimension resources when
    // neither the saved state nor the style sets them.
    this.state.badgeWidth = savedState.badgeWidth == null ?
      ta.getDimensionPixelSize(Styleable.Badge_badgeWidth, res.getDimensionPixelSize(Dimen.badge_width)) :
      savedState.badgeWidth;
    this.state.badgeHeight = savedState.badgeHeight == null ?
      ta.getDimensionPixelSize(Styleable.Badge_badgeHeight, res.getDimensionPixelSize(Dimen.badge_height)) :
      savedState.badgeHeight;
    // These pixel offsets come from the *Pixels attributes and default to 0.
    this.state.horizontalOffset = savedState.horizontalOffset == null ?
      ta.getDimensionPixelOffset(Styleable.Badge_horizontalOffsetPixels, 0) :
      savedState.horizontalOffset;
    this.state.verticalOffset = savedState.verticalOffset == null ?
      ta.getDimensionPixelOffset(Styleable.Badge_verticalOffsetPixels, 0) :
      savedState.verticalOffset;
    // The WithText values fall back to the plain offsets already resolved above, so this order is
    // needed; for example, a saved horizontalOffset of 12 with no WithText value saved or styled
    // gives 12.
    this.state.horizontalOffsetWithText = savedState.horizontalOffsetWithText == null ?
      ta.getDimensionPixelOffset(Styleable.Badge_horizontalOffsetWithTextPixels, this.state.horizontalOffset) :
      savedState.horizontalOffsetWithText;
    this.state.verticalOffsetWithText = savedState.verticalOffsetWithText == null ?
      ta.getDimensionPixelOffset(Styleable.Badge_verticalOffsetWithTextPixels, this.state.verticalOffset) :
      savedState.verticalOffsetWithText;
    this.state.badgeTextPadding = savedState.badgeTextPadding == null ?
      ta.getDimensionPixelOffset(Styleable.Badge_textPadding, 0) :
      savedState.badgeTextPadding;
    // No attribute exists for padding; only a saved value sets it, otherwise it is 0.
    this.state.paddingStart = savedState.paddingStart == null ? 0 : savedState.paddingStart;
    this.state.paddingEnd = savedState.paddingEnd == null ? 0 : savedState.paddingEnd;
    this.state.expanded = savedState.expanded == null ?
      ta.getBoolean(Styleable.Badge_expanded, false) :
      savedState.expanded;
    // A recycled TypedArray must not be read again, so every attribute lookup has to come before
    // this call; the locale step that follows reads none.
    ta.recycle();
    if (savedState.locale == null) {
      // Without a saved locale, the default FORMAT-category locale at construction time is used.
      this.state.locale = Locale.getDefault(Locale.Category.FORMAT);
    } else {
      this.state.locale = savedState.locale;
    }

    // The very object the caller passed is stored, so setAlpha's writes are visible to anyone
    // still holding it.
    this.overrideState = savedState;
  }

  /**
   * Reduces the color state list that ColorResources gives for index to its default color.
   */
  private static int readColor(Context context, TypedArray typedArray, int index) {
    return ColorResources.getColorStateList(context, typedArray, index).getDefaultColor();
  }

  /**
   * When badgeResId is nonzero, the attribute set returned by d_2.i for that resource is used. Its
   * style attribute, if nonzero, replaces defStyleRes as the last argument to p_2.i. With a zero
   * badgeResId, the set stays null and defStyleRes is passed.
   */
  private TypedArray obtainStyledAttributes(Context context, int badgeResId,
                                            int defStyleAttr, int defStyleRes) {
    int themeAttrId = 0;
    AttributeSet set = null;
    if (badgeResId != 0) {
      set = com.google.android.material.drawable.d_2.i(context, badgeResId, "badge");
      themeAttrId = set.getStyleAttribute();
    }
    if (themeAttrId == 0) {
      themeAttrId = defStyleRes;
    }

    return p_2.i(
      context, set, Styleable.Badge, defStyleAttr, themeAttrId);
  }

  int getVerticalOffsetWithText() {
    return this.state.verticalOffsetWithText;
  }

  int getVerticalOffset() {
    return this.state.verticalOffset;
  }

  /**
   * -1 is the marker the constructor stores when no number was saved or styled.
   */
  boolean hasNumber() {
    return this.state.number != -1;
  }

  boolean hasText() {
    return this.state.text != null;
  }

  boolean isExpanded() {
    return this.state.expanded;
  }

  boolean isVisible() {
    return this.state.visible;
  }

  /**
   * Writes both objects so the current value and the one kept for saving agree.
   */
  void setAlpha(int alpha) {
    this.overrideState.alpha = alpha;
    this.state.alpha = alpha;
  }

  int getPaddingStart() {
    return this.state.paddingStart;
  }

  int getPaddingEnd() {
    return this.state.paddingEnd;
  }

  int getAlpha() {
    return this.state.alpha;
  }

  int getBackgroundColor() {
    return this.state.backgroundColor;
  }

  int getGravity() {
    return this.state.gravity;
  }

  int getBadgeWidth() {
    return this.state.badgeWidth;
  }

  int getBackgroundThemeResId() {
    return this.state.backgroundThemeResId;
  }

  int getBackgroundResId() {
    return this.state.backgroundResId;
  }

  int getForegroundColor() {
    return this.state.foregroundColor;
  }

  int getBadgeHeight() {
    return this.state.badgeHeight;
  }

  int getContentThemeResId() {
    return this.state.contentThemeResId;
  }

  int getContentResId() {
    return this.state.contentResId;
  }

  int getContentDescriptionQuantityResId() {
    return this.state.contentDescriptionQuantityResId;
  }

  CharSequence getContentDescription() {
    return this.state.contentDescription;
  }

  CharSequence getContentDescriptionNumberless() {
    return this.state.contentDescriptionNumberless;
  }

  int getContentDescriptionResId() {
    return this.state.contentDescriptionResId;
  }

  int getHorizontalOffsetWithText() {
    return this.state.horizontalOffsetWithText;
  }

  int getHorizontalOffset() {
    return this.state.horizontalOffset;
  }

  int getBadgeTextPadding() {
    return this.state.badgeTextPadding;
  }

  int getMaxCharacterCount() {
    return this.state.maxCharacterCount;
  }

  int getMaxNumber() {
    return this.state.maxNumber;
  }

  int getNumber() {
    return this.state.number;
  }

  Locale getLocale() {
    return this.state.locale;
  }

  String getText() {
    return this.state.text;
  }

  int getTextAppearanceResId() {
    return this.state.textAppearanceResId;
  }

  /**
   * In this snapshot, -2 in the number and limit fields, 0 in the resource ids and null in object
   * fields mean unset, which lets BadgeState's constructor tell "not set" apart from a real value.
   */
  public static final class SavedState implements Parcelable {
    /**
     * Parcel uses this to rebuild instances; createFromParcel delegates to the Parcel constructor.
     */
    public static final Creator<BadgeState.SavedState> CREATOR = new Creator() {
      public BadgeState.SavedState createFromParcel(Parcel in) {
        return new BadgeState.SavedState(in);
      }

      public BadgeState.SavedState[] newArray(int size) {
        return new BadgeState.SavedState[size];
      }
    };
    private CharSequence contentDescription;
    private CharSequence contentDescriptionNumberless;
    private int contentDescriptionResId;
    private int contentDescriptionQuantityResId;
    /**
     * Starts at 255 rather than -2, so BadgeState's -2 check applies only when -2 was stored
     * explicitly.
     */
    private int alpha = 255;
    private int number = -2;
    private int maxCharacterCount = -2;
    private int maxNumber = -2;
    private Boolean visible = true;
    /**
     * A styleResId of 0 means no badge style, and BadgeState then loads no attribute set.
     */
    @StyleRes
    private int styleResId;
    @Nullable
    private String text;
    @Nullable
    private Integer backgroundColor;
    @Nullable
    private Integer foregroundColor;
    @Nullable
    private Integer textAppearanceResId;
    @Nullable
    private Integer backgroundResId;
    @Nullable
    private Integer backgroundThemeResId;
    @Nullable
    private Integer contentResId;
    @Nullable
    private Integer contentThemeResId;
    @Nullable
    private Integer gravity;
    @Nullable
    private Integer badgeWidth;
    @Nullable
    private Integer badgeHeight;
    @Nullable
    private Integer horizontalOffset;
    @Nullable
    private Integer verticalOffset;
    @Nullable
    private Integer horizontalOffsetWithText;
    @Nullable
    private Integer verticalOffsetWithText;
    @Nullable
    private Integer badgeTextPadding;
    @Nullable
    private Integer paddingStart;
    @Nullable
    private Integer paddingEnd;
    /**
     * Null until set; BadgeState then uses the default locale.
     */
    private Locale locale;
    @Nullable
    private Boolean expanded;

    public SavedState() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding or moving a field means
     * changing both methods at the same position, or every later value lands in the wrong field.
     */
    SavedState(@NonNull Parcel in) {
      this.styleResId = in.readInt();
      // A null written with writeSerializable comes back as null, so unset Integer and Boolean
      // fields stay unset across the round trip.
      this.backgroundColor = (Integer) in.readSerializable();
      this.foregroundColor = (Integer) in.readSerializable();
      this.textAppearanceResId = (Integer) in.readSerializable();
      this.backgroundResId = (Integer) in.readSerializable();
      this.backgroundThemeResId = (Integer) in.readSerializable();
      this.contentResId = (Integer) in.readSerializable();
      this.contentThemeResId = (Integer) in.readSerializable();
      this.alpha = in.readInt();
      this.text = in.readString();
      this.number = in.readInt();
      this.maxCharacterCount = in.readInt();
      this.maxNumber = in.readInt();
      this.contentDescription = in.readString();
      this.contentDescriptionNumberless = in.readString();
      this.contentDescriptionResId = in.readInt();
      this.gravity = (Integer) in.readSerializable();
      this.badgeWidth = (Integer) in.readSerializable();
      this.badgeHeight = (Integer) in.readSerializable();
      this.horizontalOffset = (Integer) in.readSerializable();
      this.verticalOffset = (Integer) in.readSerializable();
      this.horizontalOffsetWithText = (Integer) in.readSerializable();
      this.verticalOffsetWithText = (Integer) in.readSerializable();
      this.badgeTextPadding = (Integer) in.readSerializable();
      this.paddingStart = (Integer) in.readSerializable();
      this.paddingEnd = (Integer) in.readSerializable();
      this.visible = (Boolean) in.readSerializable();
      this.locale = (Locale) in.readSerializable();
      this.expanded = (Boolean) in.readSerializable();
    }

    public int describeContents() {
      return 0;
    }

    public void writeToParcel(@NonNull Parcel dest, int flags) {
      dest.writeInt(this.styleResId);
      dest.writeSerializable(this.backgroundColor);
      dest.writeSerializable(this.foregroundColor);
      dest.writeSerializable(this.textAppearanceResId);
      dest.writeSerializable(this.backgroundResId);
      dest.writeSerializable(this.backgroundThemeResId);
      dest.writeSerializable(this.contentResId);
      dest.writeSerializable(this.contentThemeResId);
      dest.writeInt(this.alpha);
      dest.writeString(this.text);
      dest.writeInt(this.number);
      dest.writeInt(this.maxCharacterCount);
      dest.writeInt(this.maxNumber);
      // Only the toString() text is written, so the descriptions come back as plain Strings.
      dest.writeString(this.contentDescription != null ? this.contentDescription.toString() : null);
      dest.writeString(this.contentDescriptionNumberless != null ? this.contentDescriptionNumberless.toString() : null);
      dest.writeInt(this.contentDescriptionResId);
      dest.writeSerializable(this.gravity);
      dest.writeSerializable(this.badgeWidth);
      dest.writeSerializable(this.badgeHeight);
      dest.writeSerializable(this.horizontalOffset);
      dest.writeSerializable(this.verticalOffset);
      dest.writeSerializable(this.horizontalOffsetWithText);
      dest.writeSerializable(this.verticalOffsetWithText);
      dest.writeSerializable(this.badgeTextPadding);
      dest.writeSerializable(this.paddingStart);
      dest.writeSerializable(this.paddingEnd);
      dest.writeSerializable(this.visible);
      dest.writeSerializable(this.locale);
      dest.writeSerializable(this.expanded);
    }
  }
}
