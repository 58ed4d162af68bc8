package cn.jpush.proto.common.imcommands;

import cn.jpush.im.proto.aa;
import cn.jpush.im.proto.ab;
import cn.jpush.im.proto.ac;
import cn.jpush.im.proto.ad;
import cn.jpush.im.proto.ae;
import cn.jpush.im.proto.af;
import cn.jpush.im.proto.ak;
import cn.jpush.im.proto.am;
import cn.jpush.im.proto.ao;
import cn.jpush.im.proto.aq;
import cn.jpush.im.proto.as;
import cn.jpush.im.proto.aw;
import cn.jpush.im.proto.az;
import cn.jpush.im.proto.bb;
import cn.jpush.im.proto.o;
import cn.jpush.im.proto.q;
import cn.jpush.im.proto.s;
import cn.jpush.im.proto.u_2;
import cn.jpush.im.proto.z;

public final class h {
    public h(byte[] data)
            throws com.google.protobuf.jpush.j {
        z command = z.a(data);
        ad head = command.d();
        ab body = command.f();
        this.a = head.d();
        this.b_3 = head.f();
        this.c_2 = head.h();
        if (head.j() != null) {
            this.d = head.j().b();
        }
        this.f = body.N();
        switch (this.a) {
            case 1:
                this.e = body.d();
                break;
            case 2:
                this.e = body.f();
                break;
            case 3:
                this.e = body.h();
                break;
            case 4:
                this.e = body.j();
                break;
            case 5:
                this.e = body.l();
                break;
            case 6:
                this.e = body.n();
                break;
            case 7:
                this.e = body.p();
                break;
            case 8:
                this.e = body.r();
                break;
            case 9:
                this.e = body.t();
                break;
            case 10:
                this.e = body.v();
                break;
            case 11:
                this.e = body.x();
                break;
            case 12:
                this.e = body.z();
                break;
            case 13:
                this.e = body.B();
                break;
            case 14:
                this.e = body.D();
                break;
            case 15:
                this.e = body.F();
                break;
            case 16:
                this.e = body.H();
                break;
            case 18:
                this.e = body.J();
                break;
            case 19:
                this.e = body.L();
                break;
            default:
                String message = z_2[8] + this.a;
                System.out.println(z_2[7] + message);
                this.e = null;
                break;
        }
    }

    public h(int type, int version, long sequence, String text, Object payload) {
        this.a = type;
        this.b_3 = 1;
        this.c_2 = sequence;
        this.d = text;
        this.e = payload;
    }

    public final z a() {
        ae headBuilder = ad.p().a(this.a).b(this.b_3).a(this.c_2);
        if ((this.d != null) && (!"".equalsIgnoreCase(this.d.trim())))
            headBuilder.a(com.google.protobuf.jpush.c.a(this.d));
        aa commandBuilder = z.h().a(headBuilder.a());
        int type = this.a;
        Object payload = this.e;
        af extension = this.f;
        ac bodyBuilder = ab.P();
        if (extension != null) {
            bodyBuilder.a(extension);
        }
        if (payload != null) {
            switch (type) {
                case 1:
                    bodyBuilder.a((az) payload);
                    break;
                case 2:
                    bodyBuilder.a((bb) payload);
                    break;
                case 3:
                    bodyBuilder.a((aw) payload);
                    break;
                case 4:
                    bodyBuilder.a((as) payload);
                    break;
                case 5:
                    bodyBuilder.a((cn.jpush.im.proto.d) payload);
                    break;
                case 6:
                    bodyBuilder.a((cn.jpush.im.proto.h) payload);
                    break;
                case 7:
                    bodyBuilder.a((cn.jpush.im.proto.j) payload);
                    break;
                case 8:
                    bodyBuilder.a((o) payload);
                    break;
                case 9:
                    bodyBuilder.a((s) payload);
                    break;
                case 10:
                    bodyBuilder.a((cn.jpush.im.proto.m) payload);
                    break;
                case 11:
                    bodyBuilder.a((q) payload);
                    break;
                case 12:
                    bodyBuilder.a((u_2) payload);
                    break;
                case 13:
                    bodyBuilder.a((ao) payload);
                    break;
                case 14:
                    bodyBuilder.a((ak) payload);
                    break;
                case 15:
                    bodyBuilder.a((aq) payload);
                    break;
                case 16:
                    bodyBuilder.a((am) payload);
                    break;
                case 18:
                    bodyBuilder.a((cn.jpush.im.proto.b) payload);
                    break;
                case 19:
                    bodyBuilder.a((cn.jpush.im.proto.f) payload);
                    break;
                default:
                    cn.jpush.proto.common.utils.b.a(z_2[9] + type);
                    break;
            }
        }
        return commandBuilder.a(bodyBuilder.a()).a();
    }

    public final int b() {
        return this.a;
    }

    @Override
    public final String toString() {
        return z_2[6] + this.a + z_2[0] + this.b_3 + z_2[5] + this.c_2 + z_2[4] + this.d + (this.g >= 0 ? z_2[3] + this.g : "") + (this.g >= 0 && this.h != null ? z_2[2] + this.h : "") + (this.e == null ? "" : new StringBuilder().append(z_2[1]).append(this.e.toString()).toString());
    }

    int g = -1;
    String h;
    Object e;
    long c_2;
    String d;
    int a;
    int b_3;
    af f;
    private static final String[] z_2;
    static {
        // XOR-decodes the obfuscated strings with a five-value repeating key
        String[] encoded = new String[] {"", "", "", "", "", "", "", "", "", ""};
        String[] decoded = new String[10];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int position = 0;
            do {
                int key;
                switch (position % 5) {
                    case 0:
                        key = 109;
                        break;
                    case 1:
                        key = 15;
                        break;
                    case 2:
                        key = 4;
                        break;
                    case 3:
                        key = 59;
                        break;
                    default:
                        key = 67;
                        break;
                }
                chars[position] = (char) (key ^ chars[position]);
                position++;
            } while (position < chars.length);
            decoded[index] = new String(chars).intern();
        }
        z_2 = decoded;
    }
}
