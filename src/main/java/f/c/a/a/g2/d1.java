package f.c.a.a.g2;

import app.main.PlayerFragment;
import app.playback.PlayerController;

public final class d1 implements f.c.a.a.v2.t.a {

    public final f1.a a_4;
    public final f.c.a.a.w2.b0 b;

    public d1(f1.a target, f.c.a.a.w2.b0 format) {
        this.a_4 = target;
        this.b = format;
    }

    @Override public final void a(Object inputElement) {
        f.c.a.a.w2.b0 format = this.b;
        PlayerController target = (PlayerController) inputElement;
        int width;

        target.getClass();
        // width is read, but the label below depends only on the height in format.b.
        width = format.a;
        StringBuilder builder = new StringBuilder();
        // Quality label prefix chosen by the video height
        switch (format.b < 720 ? 0 : format.b < 1080 ? 1 : format.b == 1080 ? 2 : 3) {
            case 1:
                builder.append("HD ");
                break;
            case 2:
                builder.append("Full HD ");
                break;
            case 3:
                builder.append("Ultra HD ");
                break;
            default:
                builder.append("SD ");
                break;

        }
        // 720 to 1079 reads HD, only exactly 1080 is Full HD, and 1440 gives "Ultra HD 1440p".
        target.placeholder = builder.append(format.b).append("p").toString();
        PlayerFragment fragment = target.master;
        // With no fragment attached, only the placeholder text changes.
        if (fragment != null) {
            fragment.clearPlayer();
        }
    }
}
