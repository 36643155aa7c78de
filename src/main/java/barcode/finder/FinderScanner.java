package barcode.finder;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public final class FinderScanner {
  public static final float MAX_AVG_VARIANCE = 0.42f;
  public static final float MAX_INDIVIDUAL_VARIANCE = 0.8f;

  public static final int MIN_SKIP = 3;
  public static final int SKIP_STEP = 5;
  public static final int MAX_SKIP_RUN = 25;
  public static final int STEP = 5;
  public static final int MIN_MODULES = 10;

  public static final int[] HORIZONTAL_KERNEL = { 0, 4, 1, 5 };

  public static final int[] VERTICAL_KERNEL = { 6, 2, 7, 3 };

  public static final int[] TOP_KERNEL = { 8, 1, 1, 1, 1, 1, 1, 3 };

  public static final int[] BOTTOM_KERNEL = { 7, 1, 1, 3, 1, 1, 1, 2, 1 };

  public static void scatterInto(ResultPoint[] dst, ResultPoint[] src, int[] resultRundDestMap) {
    for (int i = 0; i < resultRundDestMap.length ; i++) {
      dst[resultRundDestMap[i]] = src[i];
    }
  }

  public static DetectionResult detect(BinaryBitmap image,
                                       Map<DecodeHintType,?> hints,
                                       boolean multiple) throws NotFoundException {
    BitMatrix origImage = image.getBlackMatrix();
    List<ResultPoint[]> res = findRows(multiple, origImage);
    if (res.isEmpty()) {
      // retry on the image turned by 180 degrees
      origImage = origImage.clone();
      origImage.rotate180();
      res = findRows(multiple, origImage);
    }
    return new DetectionResult(origImage, res);
  }

  public static List<ResultPoint[]> findRows(boolean multiple, BitMatrix image) {
    List<ResultPoint[]> res = new ArrayList<ResultPoint[]>();
    int y = 0;
    int firstRun = 0;
    boolean foundInRow = false;
    while (y < image.getHeight()) {
      ResultPoint[] cornerPoints = findCornerPatterns(image, y, firstRun);
      if (cornerPoints[0] == null && cornerPoints[3] == null) {
        if (!foundInRow) {
          break;
        }
        // continue below the lowest point found so far, from the left edge
        foundInRow = false;
        firstRun = 0;
        for (ResultPoint[] point : res) {
          if (point[1] != null) {
            y=(int)Math.max(y,point[1].getY());
          }
          if (point[3] != null) {
            y=Math.max(y,(int)point[3].getY());
          }
        }
        y+=SKIP_STEP;
        continue;
      }
      res.add(cornerPoints);
      if (!multiple) {
        break;
      }
      foundInRow = true;
      if (cornerPoints[2] != null) {
        firstRun = (int) cornerPoints[2].getX();
        y = (int) cornerPoints[2].getY();
      } else {
        firstRun = (int) cornerPoints[4].getX();
        y = (int) cornerPoints[4].getY();
      }
    }
    return res;
  }

  public static int[] findRunRange(BitMatrix image,
                                    int endX,
                                    int y,
                                    int initFirstRunWidth,
                                    boolean reverse,
                                    int[] runBuffer,
                                    int[] stateCountsBuffer) {
    Arrays.fill(stateCountsBuffer, 0, stateCountsBuffer.length, 0);
    int directOffset = 0;
    int x = endX;
    // step back over a few set pixels to the start of the run
    while (image.get(x, y) && x > 0) {
      if (directOffset++ >= MIN_SKIP) {
        break;
      }
      x--;
    }

    int rundCount = runBuffer.length;
    int counterPosition = 0;
    int firstRunWidth = x;

    for (;x<initFirstRunWidth;x++){
      if (image.get(x, y) != reverse) {
        stateCountsBuffer[counterPosition]++;
      } else {
        if (counterPosition == rundCount - 1) {
          if (patternVariance(stateCountsBuffer, runBuffer, MAX_INDIVIDUAL_VARIANCE) < MAX_AVG_VARIANCE) {
            return new int[] { firstRunWidth, x };
          }
          firstRunWidth += stateCountsBuffer[0] + stateCountsBuffer[1];

          System.arraycopy(stateCountsBuffer, 2, stateCountsBuffer, 0, counterPosition - 1);
          stateCountsBuffer[counterPosition - 1] = 0;
          stateCountsBuffer[counterPosition]=0;
          counterPosition--;
        } else {
          counterPosition++;
        }
        stateCountsBuffer[counterPosition] = 1;
        reverse=!reverse;
      }
    }

    if (counterPosition == rundCount - 1 &&
        patternVariance(stateCountsBuffer, runBuffer, MAX_INDIVIDUAL_VARIANCE) < MAX_AVG_VARIANCE) {
      return new int[] { firstRunWidth, x - 1 };
    }

    return null;
  }

  public static ResultPoint[] scanRow(BitMatrix image,
                                               int maxRows,
                                               int maxCols,
                                               int y,
                                               int x,
                                               int[] kernel){
    int[] stateCounts;
    int skippedY;
    ResultPoint[] cornerPoints = new ResultPoint[4];

    stateCounts = new int[kernel.length];
    boolean found = false;
    for (; y < maxRows; y += SKIP_STEP) {
      int[] loc = findRunRange(image, x, y, maxCols, false, kernel, stateCounts);
      if (loc != null) {
        // move up to the first row that still matches
        for(;y>0;) {
          y--;
          int[] nextLoc = findRunRange(image, x, y, maxCols, false, kernel, stateCounts);
          if (nextLoc != null) {
            loc = nextLoc;
          } else {
            y++;
            break;
          }
        }
        found = true;
        cornerPoints[0] = new ResultPoint(loc[0], y);
        cornerPoints[1] = new ResultPoint(loc[1], y);
        break;
      }
    }

    skippedY = y + 1;

    if (found) {
      int[] lastRange = { (int) cornerPoints[0].getX(), (int) cornerPoints[1].getX() };
      int skippedStep = 0;
      for (; skippedY < maxRows; skippedY++) {
        int[] nextRange = findRunRange(image, lastRange[0], skippedY, maxCols, false, kernel, stateCounts);
        if (nextRange != null && Math.abs(lastRange[0] - nextRange[0]) < SKIP_STEP && Math.abs(lastRange[1] - nextRange[1]) < SKIP_STEP) {
          lastRange = nextRange;
          skippedStep = 0;
        } else {
          if (skippedStep > MAX_SKIP_RUN) {
            break;
          }
          skippedStep++;
        }
      }

      skippedY -= skippedStep+1;
      cornerPoints[2] = new ResultPoint(lastRange[0], skippedY);
      cornerPoints[3] = new ResultPoint(lastRange[1], skippedY);
    }

    if (skippedY - y < MIN_MODULES) {
      Arrays.fill(cornerPoints, null);
    }

    return cornerPoints;
  }

  public static ResultPoint[] findCornerPatterns(BitMatrix image, int topRowHint, int leftColHint) {
    int maxRows = image.getHeight();
    int maxCols = image.getWidth();

    ResultPoint[] allCornerPoints = new ResultPoint[2 + 2 + 2 + 2];
    ResultPoint[] horizontalCornerPoints = scanRow(image, maxRows, maxCols, topRowHint, leftColHint, TOP_KERNEL);
    scatterInto(allCornerPoints, horizontalCornerPoints, HORIZONTAL_KERNEL);

    if (allCornerPoints[2 * 2] != null) {
      leftColHint = (int) allCornerPoints[2 * 2].getX();
      topRowHint = (int) allCornerPoints[2 * 2].getY();
    }

    ResultPoint[] verticalCornerPoints = scanRow(image, maxRows, maxCols, topRowHint, leftColHint, BOTTOM_KERNEL);
    scatterInto(allCornerPoints, verticalCornerPoints, VERTICAL_KERNEL);

    return allCornerPoints;
  }

  public static float patternVariance(int[] counters, int[] patternTotals, float maxIndividualVariance) {
    int numCounters = counters.length;
    int counterSum = 0;
    int patternSum = 0;
    for (int i = 0; i < numCounters; i++) {
      counterSum += counters[i];
      patternSum += patternTotals[i];
    }
    if (counterSum < patternSum) {
      return Float.POSITIVE_INFINITY;
    }
    float unitBarWidth = (float) counterSum / patternSum;
    float totalVariance = 0.0f;
    float maxVar= maxIndividualVariance * unitBarWidth;
    for (int x = 0; x < numCounters; x++) {
      int counter = counters[x];
      float scaledPattern = patternTotals[x] * unitBarWidth;
      float variance = counter > scaledPattern ? counter - scaledPattern : scaledPattern - counter;
      if (variance > maxVar) {
        return Float.POSITIVE_INFINITY;
      }
      totalVariance += variance;
    }
    return totalVariance / counterSum;
  }
}
