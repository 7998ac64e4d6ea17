package com.melvera.cookiecutter;

public final class R {
    public static final class layout {
        public static final int activity_ciacho = 0x7f04001d;
    }

    public static final class id {
        public static final int ivCrop = 0x7f11009e;
        public static final int tvTitle = 0x7f11009f;
        public static final int tvCancel = 0x7f1100a0;
        public static final int tvSave = 0x7f1100a1;
    }

    public static final class string {
        public static final int app_name = 0x7f090038;
        public static final int move_scale_your_photo = 0x7f090064;
    }
}
