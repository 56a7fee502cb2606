package androidx.browser;

public final class R {
  public static final class attr {
  }

  public static final class color {
  }

  public static final class dimen {
    public static final int a = 2131165270;

    public static final int b = 2131165271;
  }

  public static final class drawable {
  }

  public static final class id {
    public static final int a = 2131361951;

    public static final int b = 2131361952;
  }

  public static final class integer {
  }

  public static final class layout {
    public static final int a = 2131558466;
  }

  public static final class string {
    public static final int a = 2131886230;
  }

  public static final class style {
  }

  public static final class styleable {
    public static final int[] a = new int[] {
        16843173, 16843551, 16844359, 2130968619, 2130969056
    };

    public static final int[] b = new int[] {
        2130968966, 2130968967, 2130968968, 2130968969, 2130968970, 2130968971, 2130968972
    };

    public static final int[] c = new int[] {
        16844082, 16844083, 16844095, 16844143, 16844144, 2130968964, 2130968973, 2130968974, 2130968975, 2130969559
    };

    public static final int[] d = new int[] {
        16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051
    };

    public static final int[] e = new int[] {
        16843173, 16844052
    };
  }

  public static final class xml {
  }
}
