package app.reader.theme;

/**
 * Callbacks for reader appearance changes. Each method carries the new value of one setting to the
 * implementer.
 */
public abstract interface ThemeChangeListener
{
  public abstract void bgColorTo(int paramInt);

  public abstract void bgImgTo(String paramString);

  public abstract void brightnessTo(float paramFloat);

  public abstract void enableAutoBrightness(boolean paramBoolean);

  /**
   * Neight stays as spelled in these method names. Implementers must match them exactly.
   */
  public abstract void enableNeightAutoBrightness(boolean paramBoolean);

  public abstract void enableRealBook(boolean paramBoolean);

  public abstract void enableShowInfoBar(boolean paramBoolean);

  public abstract void enableShowSysBar(boolean paramBoolean);

  public abstract void fontColorTo(int paramInt);

  public abstract void fontFamilyTo(String paramString, int paramInt);

  public abstract void indentCharTo(float paramFloat);

  public abstract void layoutTo(String paramString, int paramInt, boolean paramBoolean1, boolean paramBoolean2);

  public abstract void lineSpaceTo(float paramFloat);

  public abstract void neightBrightnessTo(float paramFloat);

  public abstract void paddingBottomTo(int paramInt, boolean paramBoolean);

  public abstract void paddingLRTo(int paramInt, boolean paramBoolean);

  public abstract void paddingTopTo(int paramInt, boolean paramBoolean);

  public abstract void sectSpaceTo(float paramFloat);

  /**
   * sizeIn and sizeOut carry no value, unlike sizeTo and sizeToLevel, which pass the target
   * number.
   */
  public abstract void sizeIn();

  public abstract void sizeOut();

  public abstract void sizeTo(int paramInt);

  public abstract void sizeToLevel(int paramInt);

  public abstract void styleTo(String paramString);

  public abstract void themeTo(String paramString);

  public abstract void useBgImg(boolean paramBoolean);
}
