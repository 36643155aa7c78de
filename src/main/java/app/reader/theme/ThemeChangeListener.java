/*
 * Callback contract for changes to reader display settings: colors, background image, day and
 * night brightness, bars, font, layout, spacing, padding and text size. Implementers receive each
 * change as its own call, and the interface sets no order among them.
 */
package app.reader.theme;

public abstract interface ThemeChangeListener
{
  public abstract void bgColorTo(int color);

  public abstract void bgImgTo(String bgImg);

  public abstract void brightnessTo(float brightness);

  public abstract void enableAutoBrightness(boolean enable);

  public abstract void enableNeightAutoBrightness(boolean enable);

  public abstract void enableRealBook(boolean enable);

  public abstract void enableShowInfoBar(boolean enable);

  public abstract void enableShowSysBar(boolean enable);

  public abstract void fontColorTo(int color);

  public abstract void fontFamilyTo(String paramString, int paramInt);

  public abstract void indentCharTo(float indentChar);

  public abstract void layoutTo(String paramString, int paramInt, boolean paramBoolean1, boolean paramBoolean2);

  public abstract void lineSpaceTo(float lineSpace);

  public abstract void neightBrightnessTo(float brightness);

  /**
   * The boolean parameter of the three padding methods has no name that gives its meaning; it is
   * left to implementers.
   */
  public abstract void paddingBottomTo(int padding, boolean paramBoolean);

  public abstract void paddingLRTo(int padding, boolean paramBoolean);

  public abstract void paddingTopTo(int padding, boolean paramBoolean);

  public abstract void sectSpaceTo(float sectSpace);

  /**
   * sizeIn and sizeOut take no argument, so the size of each step is left to the implementer.
   */
  public abstract void sizeIn();

  public abstract void sizeOut();

  public abstract void sizeTo(int size);

  public abstract void sizeToLevel(int level);

  public abstract void styleTo(String style);

  public abstract void themeTo(String theme);

  public abstract void useBgImg(boolean use);
}
