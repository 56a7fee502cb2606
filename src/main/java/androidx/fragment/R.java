package androidx.fragment;

public final class R {
  public static final class anim {
  }

  public static final class animator {
    public static final int a = 2130837507;

    public static final int b = 2130837508;

    public static final int c = 2130837509;

    public static final int d = 2130837510;

    public static final int e = 2130837511;

    public static final int f = 2130837512;
  }

  public static final class id {
    public static final int a = 2131362148;

    public static final int b = 2131362686;

    public static final int c = 2131362863;
  }

  public static final class styleable {
    public static final int[] a = new int[] {
        16842755, 16842960, 16842961
    };

    public static final int b = 0;

    public static final int c = 1;

    public static final int d = 2;

    public static final int[] e = new int[] {
        16842755, 16842961
    };

    public static final int f = 0;

    public static final int g = 1;
  }
}
