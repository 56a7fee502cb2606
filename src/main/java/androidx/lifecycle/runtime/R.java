package androidx.lifecycle.runtime;

public final class R {
  public static final class id {
    public static final int a = 2131362858;
  }
}
