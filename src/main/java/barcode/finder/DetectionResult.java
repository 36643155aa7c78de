package barcode.finder;

import h2.l_2;

import java.util.List;

public final class DetectionResult {

  public final List<l_2[]> points;
  public final m2.b_2 bits;

  public DetectionResult(m2.b_2 bits, List<l_2[]> points) {
    this.bits = bits;
    this.points = points;
  }

  public m2.b_2 getBits() {
    return bits;
  }

  public List<l_2[]> getPoints() {
    return points;
  }
}
