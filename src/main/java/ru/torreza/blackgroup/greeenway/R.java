package ru.torreza.blackgroup.greeenway;

public final class R {
  private R() {
  }

  public static final class array {
    public static int taxi_facts = 0x7f030000;

    private array() {
    }
  }

  public static final class color {
    public static int black = 0x7f060021;

    public static int purple_200 = 0x7f060057;

    public static int purple_500 = 0x7f060058;

    public static int purple_700 = 0x7f060059;

    public static int teal_200 = 0x7f060066;

    public static int teal_700 = 0x7f060067;

    public static int white = 0x7f06006c;

    private color() {
    }
  }

  public static final class drawable {
    public static int ic_launcher_background = 0x7f080072;

    public static int ic_launcher_foreground = 0x7f080073;

    public static int ic_launcher_monochrome = 0x7f080074;

    public static int ic_stat_greenway = 0x7f080075;

    public static int logo_greenway_dark = 0x7f080076;

    public static int logo_greenway_light = 0x7f080077;

    private drawable() {
    }
  }

  public static final class font {
    public static int brand_bold = 0x7f090000;

    public static int brand_medium = 0x7f090001;

    public static int brand_regular = 0x7f090002;

    private font() {
    }
  }

  public static final class mipmap {
    public static int ic_launcher = 0x7f0e0000;

    public static int ic_launcher_round = 0x7f0e0001;

    private mipmap() {
    }
  }

  public static final class raw {
    public static int notify_error = 0x7f0f0000;

    public static int notify_info = 0x7f0f0001;

    public static int notify_system = 0x7f0f0002;

    public static int notify_warning = 0x7f0f0003;

    private raw() {
    }
  }

  public static final class string {
    public static int app_name = 0x7f10001e;

    private string() {
    }
  }

  public static final class style {
    public static int Theme_GreeenWay = 0x7f11010e;

    private style() {
    }
  }

  public static final class xml {
    public static int backup_rules = 0x7f130000;

    public static int data_extraction_rules = 0x7f130001;

    public static int file_paths = 0x7f130002;

    public static int network_security_config = 0x7f130003;

    private xml() {
    }
  }
}
