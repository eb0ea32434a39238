/*
 * Static helpers that convert Tink AES-GCM and ECDSA keys, parameters and enum values between
 * object and proto form, next to unrelated helpers for serializer lookup, coroutine channels and
 * jobs, and Android views and screens. The AES-GCM parsers check the type URL and a zero version
 * before filling a builder, with parseOutputPrefixType mapping the prefix; the serializers
 * validate sizes or map hash, curve and encoding first and throw GeneralSecurityException on
 * values they cannot map. serializeEcdsaPublicKey reuses getEncodedPointLength and
 * serializeEcdsaParams, and determineCollectionKind relies on unwrapInline. Shared state is the
 * parser and type objects the static initializer builds once.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.appbar.MaterialToolbar;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.spec.ECPoint;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public abstract class ProtoSerializations {
    public static long lastLongMarker = -1;
    public static long lastLongSentinel = -1;
    public static volatile int volatileFlag = 1;
    public static final mq keyParserDefault;
    public static final b13 keyTypeDefault;
    public static final ne3 keyFormatDefault;
    public static final y5 noOwner;
    public static final jq1 aesGcmKeyParser;
    public static final hq1 aesGcmKeyType;
    public static final o61 aesGcmParamsParser;
    public static final m61 aesGcmParamsType;
    public static final jq1 ecdsaPrivateKeyParser;
    public static final hq1 ecdsaPrivateKeyType;
    public static final o61 ecdsaPublicKeyParser;
    public static final m61 ecdsaPublicKeyType;
    public static final o61 ecdsaParamsParser;
    public static final m61 ecdsaParamsType;

    static {
        // Built once at class load: each jq1 or o61 pairs a class with an a6 or a00 carrying its
        // own number, and each hq1 or m61 pairs a Tink type URL with one. The AES-GCM group uses
        // a6 10 to 13 and the ECDSA group a00 19 to 24.
        aesGcmKeyParser = new jq1(b7.class, new a6(10));
        aesGcmKeyType = new hq1("type.googleapis.com/google.crypto.tink.AesGcmKey", new a6(11));
        aesGcmParamsParser = new o61(x6.class, new a6(12));
        aesGcmParamsType = new m61("type.googleapis.com/google.crypto.tink.AesGcmKey", new a6(13));
        ecdsaPrivateKeyParser = new jq1(pa0.class, new a00(19));
        ecdsaPrivateKeyType = new hq1("type.googleapis.com/google.crypto.tink.EcdsaPrivateKey", new a00(20));
        ecdsaPublicKeyParser = new o61(wa0.class, new a00(21));
        ecdsaPublicKeyType = new m61("type.googleapis.com/google.crypto.tink.EcdsaPublicKey", new a00(22));
        ecdsaParamsParser = new o61(ta0.class, new a00(23));
        ecdsaParamsType = new m61("type.googleapis.com/google.crypto.tink.EcdsaPrivateKey", new a00(24));
        noOwner = new y5("NO_OWNER", 13);
        keyParserDefault = new mq(5);
        keyTypeDefault = new b13(12);
        keyFormatDefault = new ne3(1);
    }

    public ProtoSerializations() {
    }

    /**
     * The int argument is ignored; both constructors do nothing.
     */
    public ProtoSerializations(int i) {
    }

    /**
     * Reads a kw0 whose b is the type URL, c the proto bytes and d the output prefix. A wrong URL
     * is reported through a6.m and yields null, an e11 from parsing becomes the cause of a
     * GeneralSecurityException, and a nonzero version is reported through s43.o. Only the key size
     * is taken from the proto; an unknown prefix makes parseOutputPrefixType throw.
     */
    public static b7 parseAesGcmParameters(kw0 serialization) throws GeneralSecurityException {
        final String typeUrl = (String) serialization.b;
        if (!typeUrl.equals("type.googleapis.com/google.crypto.tink.AesGcmKey")) {
            a6.m(r12.o("Wrong type URL in call to AesGcmProtoSerialization.parseParameters: ", typeUrl));
            return null;
        }
        z6 format;
        try {
            format = z6.z((im) serialization.c, fh0.a());
        } catch (e11 e) {
            throw new GeneralSecurityException("Parsing AesGcmParameters failed: ", e);
        }
        if (format.x() != 0) {
            s43.o("Only version 0 parameters are accepted");
            return null;
        }
        // b7.b() starts a kl2 builder: w takes the key size, u and x are called without arguments,
        // and e is assigned directly before f builds the parameters.
        kl2 builder = b7.b();
        builder.w(format.w());
        builder.u();
        builder.x();
        builder.e = parseOutputPrefixType((y5) serialization.d);
        return builder.f();
    }

    /**
     * Returns the wrapper class for each of the nine primitive types, void included; any other
     * class, Integer.class itself among them, comes back unchanged. Example: Integer.TYPE gives
     * Integer.class.
     */
    public static Class wrapPrimitiveClass(Class cls) {
        if (cls == Integer.TYPE) {
            cls = Integer.class;
        } else if (cls == Float.TYPE) {
            cls = Float.class;
        } else if (cls == Byte.TYPE) {
            cls = Byte.class;
        } else if (cls == Double.TYPE) {
            cls = Double.class;
        } else if (cls == Long.TYPE) {
            cls = Long.class;
        } else if (cls == Character.TYPE) {
            cls = Character.class;
        } else if (cls == Boolean.TYPE) {
            cls = Boolean.class;
        } else if (cls == Short.TYPE) {
            cls = Short.class;
        } else if (cls == Void.TYPE) {
            cls = Void.class;
        }
        return cls;
    }

    /**
     * Maps by ordinal: 2 gives k5.q, 3 gives k5.p and 4 gives k5.r, the constants
     * serializeEcdsaParams writes as SHA384, SHA256 and SHA512. Any other ordinal throws with the
     * enum's number in the message.
     */
    public static k5 parseHashType(au0 hashType) throws GeneralSecurityException {
        int ordinal = hashType.ordinal();
        if (ordinal == 2) {
            return k5.q;
        }
        if (ordinal == 3) {
            return k5.p;
        }
        if (ordinal == 4) {
            return k5.r;
        }
        throw new GeneralSecurityException(n23.g(hashType.getNumber(), "Unable to parse HashType: "));
    }

    /**
     * Serialization accepts only a tag of 16 bytes (field c) and an IV of 12 bytes (field b). The
     * tag is checked first, so parameters wrong in both report the tag. Both AES-GCM serializers
     * call this before building anything.
     */
    public static void validateKeyParams(b7 parameters) throws GeneralSecurityException {
        int tagSize = parameters.c;
        int ivSize = parameters.b;
        if (tagSize != 16) {
            throw new GeneralSecurityException(String.format("Invalid tag size in bytes %d. Currently Tink only supports serialization of AES GCM keys with tag size equal to 16 bytes.", Integer.valueOf(parameters.c)));
        }
        if (ivSize != 12) {
            throw new GeneralSecurityException(String.format("Invalid IV size in bytes %d. Currently Tink only supports serialization of AES GCM keys with IV size equal to 12 bytes.", Integer.valueOf(ivSize)));
        }
    }

    /**
     * Maps y5 C, F, D and E one-to-one onto k5 s, t, u and v; toLegacyOutputPrefix is its exact
     * inverse. Anything else, null included, throws with the value in the message.
     */
    public static k5 serializeOutputPrefixType(y5 outputPrefix) throws GeneralSecurityException {
        if (outputPrefix == y5.C) {
            return k5.s;
        }
        if (outputPrefix == y5.F) {
            return k5.t;
        }
        if (outputPrefix == y5.D) {
            return k5.u;
        }
        if (outputPrefix == y5.E) {
            return k5.v;
        }
        throw new GeneralSecurityException("Unable to parse OutputPrefixType: ".concat(String.valueOf(outputPrefix)));
    }

    /**
     * C gives k5.j, E gives k5.l, and both F and D give k5.k, so D parsed here and serialized
     * again by toOutputPrefix comes back as F. Other values throw.
     */
    public static k5 parseOutputPrefixType(y5 outputPrefix) throws GeneralSecurityException {
        if (outputPrefix == y5.C) {
            return k5.j;
        }
        if (outputPrefix != y5.F && outputPrefix != y5.D) {
            if (outputPrefix == y5.E) {
                return k5.l;
            }
            throw new GeneralSecurityException("Unable to parse OutputPrefixType: ".concat(String.valueOf(outputPrefix)));
        }
        return k5.k;
    }

    /**
     * zk is returned whenever the policy is SUSPEND, except for capacity -1, and for
     * Integer.MAX_VALUE under any policy; wu with the given policy covers the rest, using capacity
     * 1 for -2 and 0. Example: createChannel(8, DROP_OLDEST, cb, 1) resets capacity to 0, and
     * since the policy is not SUSPEND the result is wu(1, DROP_OLDEST, cb).
     */
    public static zk createChannel(int capacity, rk onBufferOverflow, r21 onUndeliveredElement, int mask) {
        // Bits of the mask mark arguments that take their default value.
        if ((mask & 1) != 0) {
            capacity = 0;
        }
        rk suspend = rk.SUSPEND;
        if ((mask & 2) != 0) {
            onBufferOverflow = suspend;
        }
        if ((mask & 4) != 0) {
            onUndeliveredElement = null;
        }
        // For -2 with SUSPEND, ep.lp is null-checked and dp.b supplies the capacity of the zk.
        if (capacity == -2) {
            if (onBufferOverflow == suspend) {
                ep.lp.getClass();
                return new zk(dp.b, onUndeliveredElement);
            }
            return new wu(1, onBufferOverflow, onUndeliveredElement);
        }
        // -1 is the CONFLATED case: with SUSPEND it becomes a one-slot wu that drops the oldest
        // element; any other policy is reported through a6.m and gives null.
        if (capacity == -1) {
            if (onBufferOverflow == suspend) {
                return new wu(1, rk.DROP_OLDEST, onUndeliveredElement);
            }
            a6.m("CONFLATED capacity cannot be used with non-default onBufferOverflow");
            return null;
        }
        if (capacity == 0) {
            if (onBufferOverflow == suspend) {
                return new zk(0, onUndeliveredElement);
            }
            return new wu(1, onBufferOverflow, onUndeliveredElement);
        }
        if (capacity == Integer.MAX_VALUE) {
            return new zk(Integer.MAX_VALUE, onUndeliveredElement);
        }
        if (onBufferOverflow == suspend) {
            return new zk(capacity, onUndeliveredElement);
        }
        return new wu(capacity, onBufferOverflow, onUndeliveredElement);
    }

    /**
     * key is ignored and source is only null-checked, so a null source throws before boxing.
     */
    public static Integer boxInt(ads_mobile_sdk.iz0 source, String key, int value) {
        source.getClass();
        return Integer.valueOf(value);
    }

    /**
     * Follows inline descriptors through element 0 until one that is not inline is reached; a
     * descriptor whose kind equals v82.n is first passed to o93.B and returned as is, even if
     * inline. module is only null-checked. Example: an inline descriptor wrapping another inline
     * one around a plain descriptor D returns D after two recursive calls.
     */
    public static final r82 unwrapInline(r82 descriptor, pe1 module) {
        descriptor.getClass();
        module.getClass();
        if (ka2.d(descriptor.getKind(), v82.n)) {
            o93.B(descriptor);
            return descriptor;
        }
        return descriptor.isInline() ? unwrapInline(descriptor.h(0), module) : descriptor;
    }

    /**
     * Decodes two hex digits per byte, upper or lower case. Example: "0aFF" gives digit pairs 0,10
     * and 15,15, so bytes 10 and (byte)255, which is -1. An odd length or any character that is
     * not a hex digit is reported through a6.m and gives null.
     */
    public static byte[] hexToBytes(String hex) {
        if (hex.length() % 2 != 0) {
            a6.m("Expected a string of even length");
            return null;
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int i2 = i * 2;
            int digit = Character.digit(hex.charAt(i2), 16);
            int digit2 = Character.digit(hex.charAt(i2 + 1), 16);
            if (digit == -1 || digit2 == -1) {
                a6.m("input is not hexadecimal");
                return null;
            }
            bytes[i] = (byte) ((digit * 16) + digit2);
        }
        return bytes;
    }

    /**
     * Builds an ra0 from pa0 in three steps: hash (field c) k5.p, q and r become SHA256, SHA384
     * and SHA512; curve (field b) oa0.c, d and e become NIST_P256, P384 and P521; signature
     * encoding (field a) y5.n and o become IEEE_P1363 and DER. Any other value throws before the
     * proto is built, and builder.e() runs before each static setter writes into builder.b.
     */
    public static ra0 serializeEcdsaParams(pa0 parameters) throws GeneralSecurityException {
        wq0 builder = ra0.C();
        k5 hashType = parameters.c;
        au0 hash;
        if (hashType.equals(k5.p)) {
            hash = au0.SHA256;
        } else if (hashType == k5.q) {
            hash = au0.SHA384;
        } else if (hashType == k5.r) {
            hash = au0.SHA512;
        } else {
            throw new GeneralSecurityException("Unable to serialize HashType ".concat(String.valueOf(hashType)));
        }
        builder.e();
        ra0.x((ra0) builder.b, hash);
        oa0 curveType = parameters.b;
        bc0 curve;
        if (curveType.equals(oa0.c)) {
            curve = bc0.NIST_P256;
        } else if (curveType == oa0.d) {
            curve = bc0.NIST_P384;
        } else if (curveType == oa0.e) {
            curve = bc0.NIST_P521;
        } else {
            throw new GeneralSecurityException("Unable to serialize CurveType ".concat(String.valueOf(curveType)));
        }
        builder.e();
        ra0.v((ra0) builder.b, curve);
        y5 signatureEncoding = parameters.a;
        ab0 encoding;
        if (signatureEncoding.equals(y5.n)) {
            encoding = ab0.IEEE_P1363;
        } else if (signatureEncoding == y5.o) {
            encoding = ab0.DER;
        } else {
            throw new GeneralSecurityException("Unable to serialize SignatureEncoding ".concat(String.valueOf(signatureEncoding)));
        }
        builder.e();
        ra0.w((ra0) builder.b, encoding);
        return (ra0) builder.a();
    }

    /**
     * The method is reached by reflection, so a missing class or method is caught as a Throwable
     * and gives an empty set, as does a null result.
     */
    public static Set getEmojiConsistencySet() {
        try {
            Set set = (Set) Class.forName("android.text.EmojiConsistency").getMethod("getEmojiConsistencySet", new Class[0]).invoke(null, new Object[0]);
            if (set == null) {
                return Collections.emptySet();
            }
            // Only a set made entirely of int arrays is accepted.
            Iterator it = set.iterator();
            while (it.hasNext()) {
                if (!(it.next() instanceof int[])) {
                    return Collections.emptySet();
                }
            }
            return set;
        } catch (Throwable unused) {
            return Collections.emptySet();
        }
    }

    /**
     * Ordinals 1, 2 and 3 give oa0.c, d and e, the constants serializeEcdsaParams writes as
     * NIST_P256, P384 and P521; any other ordinal throws with the curve's number.
     */
    public static oa0 parseEllipticCurveType(bc0 curve) throws GeneralSecurityException {
        int ordinal = curve.ordinal();
        if (ordinal == 1) {
            return oa0.c;
        }
        if (ordinal == 2) {
            return oa0.d;
        }
        if (ordinal == 3) {
            return oa0.e;
        }
        throw new GeneralSecurityException(n23.g(curve.getNumber(), "Unable to parse EllipticCurveType: "));
    }

    /**
     * Gives the byte length, 33, 49 or 67 for oa0.c, d or e, that serializeEcdsaPublicKey passes
     * to ka2.J for both X and Y. Other curves throw.
     */
    public static int getEncodedPointLength(oa0 curveType) throws GeneralSecurityException {
        if (curveType.equals(oa0.c)) {
            return 33;
        }
        if (curveType == oa0.d) {
            return 49;
        }
        if (curveType == oa0.e) {
            return 67;
        }
        throw new GeneralSecurityException("Unable to serialize CurveType ".concat(String.valueOf(curveType)));
    }

    /**
     * Checks tag and IV sizes first, then copies the raw key bytes from key.j.b into a w6 proto
     * and hands q9.b the type URL, the proto bytes, k5.G, the prefix from the variant in field d
     * and key.l. A variant toOutputPrefix does not map throws.
     */
    public static q9 serializeAesGcmKey(x6 key) throws GeneralSecurityException {
        validateKeyParams(key.i);
        wq0 builder = w6.y();
        byte[] keyBytes = ((jm) key.j.b).b();
        gm keyValue = im.d(keyBytes, 0, keyBytes.length);
        builder.e();
        w6.v((w6) builder.b, keyValue);
        return q9.b("type.googleapis.com/google.crypto.tink.AesGcmKey", ((w6) builder.a()).e(), k5.G, toOutputPrefix(key.i.d), key.l);
    }

    /**
     * Finds a serializer for type, taking its class from xh1.E, nullability from a() and argument
     * types from b(). A star projection, an argument with a null type, is reported through nk.p
     * and gives null. Caches are tried first, split by nullability: e92.a or b without arguments,
     * e92.c or d with them, where an a32 result counts as a miss. On a miss ez.C, or with
     * arguments ez.t over the serializers from ez.D, builds one, and an interface class falls back
     * to kr1; nullable types wrap it with lo2.u.
     */
    public static final z51 createKType(pe1 module, final a61 type, final boolean failOnMissing) {
        t51 rootClass = xh1.E(type);
        boolean isNullable = type.a();
        Iterable arguments = (Iterable) type.b();
        ArrayList typeArguments = new ArrayList(ms.g0(arguments, 10));
        for (c61 projection : (Iterable<c61>) arguments) {
            projection.getClass();
            final a61 argumentType = projection.b;
            if (argumentType != null) {
                typeArguments.add(argumentType);
                continue;
            }
            nk.p(argumentType, "Star projections in type arguments are not allowed, but had ");
            return null;
        }
        z51 cached;
        if (typeArguments.isEmpty()) {
            // These interface tests only null-check module; the cache lookups do not use it.
            if (a13.t(rootClass).isInterface()) {
                module.getClass();
            }
            if (!isNullable) {
                cached = e92.a.a(rootClass);
            } else {
                cached = e92.b.a(rootClass);
            }
        } else {
            module.getClass();
            Object result;
            if (!isNullable) {
                result = e92.c.b(rootClass, typeArguments);
            } else {
                result = e92.d.b(rootClass, typeArguments);
            }
            cached = (z51) (result instanceof a32 ? null : result);
        }
        if (cached != null) {
            return cached;
        }
        z51 serializer;
        if (typeArguments.isEmpty()) {
            serializer = ez.C(rootClass);
            if (serializer == null) {
                module.getClass();
                if (a13.t(rootClass).isInterface()) {
                    serializer = new kr1(rootClass);
                } else {
                    serializer = null;
                }
            }
        } else {
            // A null list from ez.D ends the lookup with null; failOnMissing is used only in this
            // call.
            ArrayList argumentSerializers = ez.D(module, typeArguments, failOnMissing);
            if (argumentSerializers == null) {
                return null;
            }
            serializer = ez.t(rootClass, argumentSerializers, new fb(typeArguments, 12));
            if (serializer == null) {
                if (a13.t(rootClass).isInterface()) {
                    serializer = new kr1(rootClass);
                } else {
                    serializer = null;
                }
            }
        }
        if (serializer != null) {
            if (isNullable) {
                return lo2.u(serializer);
            }
            return serializer;
        }
        return null;
    }

    /**
     * Ordinal 1 gives y5.n and ordinal 2 gives y5.o, the encodings serializeEcdsaParams writes as
     * IEEE_P1363 and DER; other ordinals throw with the number.
     */
    public static y5 parseEcdsaSignatureEncoding(ab0 encoding) throws GeneralSecurityException {
        int ordinal = encoding.ordinal();
        if (ordinal != 1) {
            if (ordinal == 2) {
                return y5.o;
            }
            throw new GeneralSecurityException(n23.g(encoding.getNumber(), "Unable to parse EcdsaSignatureEncoding: "));
        }
        return y5.n;
    }

    /**
     * Reads a q9 whose e is the type URL, b the proto bytes, d the output prefix and f the key id.
     * The version must be 0, and the key size comes from the stored key's byte length, so a
     * 32-byte key gives size 32. The key bytes, wrapped through jm.a and mw1, go into ea's c and
     * the id into its d before f builds the x6. A wrong URL is reported via a6.m and an e11 via
     * s43.o, each giving null.
     */
    public static x6 parseAesGcmKey(q9 serialization) throws GeneralSecurityException {
        if (!((String) serialization.e).equals("type.googleapis.com/google.crypto.tink.AesGcmKey")) {
            a6.m("Wrong type URL in call to AesGcmProtoSerialization.parseKey");
            return null;
        }
        try {
            w6 protoKey = w6.z((im) serialization.b, fh0.a());
            if (protoKey.x() != 0) {
                throw new GeneralSecurityException("Only version 0 keys are accepted");
            }
            kl2 builder = b7.b();
            builder.w(protoKey.w().size());
            builder.u();
            builder.x();
            builder.e = parseOutputPrefixType((y5) serialization.d);
            b7 parameters = builder.f();
            ea keyBuilder = new ea(6);
            keyBuilder.c = null;
            keyBuilder.d = null;
            keyBuilder.b = parameters;
            byte[] keyBytes = protoKey.w().f();
            keyBuilder.c = new mw1(jm.a(keyBytes), 4);
            keyBuilder.d = (Integer) serialization.f;
            return keyBuilder.f();
        } catch (e11 e) {
            s43.o("Parsing AesGcmKey failed");
            return null;
        }
    }

    /**
     * Writes the parameters proto, then X and Y of the point j, each turned into bytes by ka2.J at
     * the curve's fixed length, so both have equal size, 33 bytes each on oa0.c. An unsupported
     * curve throws before the builder is created.
     */
    public static xa0 serializeEcdsaPublicKey(wa0 publicKey) throws GeneralSecurityException {
        int encodedPointLength = getEncodedPointLength(publicKey.i.b);
        ECPoint point = publicKey.j;
        wq0 builder = xa0.D();
        ra0 params = serializeEcdsaParams(publicKey.i);
        builder.e();
        xa0.v((xa0) builder.b, params);
        byte[] x = ka2.J(point.getAffineX(), encodedPointLength);
        gm xValue = im.d(x, 0, x.length);
        builder.e();
        xa0.w((xa0) builder.b, xValue);
        byte[] y = ka2.J(point.getAffineY(), encodedPointLength);
        gm yValue = im.d(y, 0, y.length);
        builder.e();
        xa0.x((xa0) builder.b, yValue);
        return (xa0) builder.a();
    }

    /**
     * Turns k5.j, k and l into y5.C, F and E, reversing parseOutputPrefixType; D is never
     * produced, and other variants throw.
     */
    public static y5 toOutputPrefix(k5 variant) throws GeneralSecurityException {
        if (variant.equals(k5.j)) {
            return y5.C;
        }
        if (variant == k5.k) {
            return y5.F;
        }
        if (variant == k5.l) {
            return y5.E;
        }
        throw new GeneralSecurityException("Unable to serialize variant: ".concat(String.valueOf(variant)));
    }

    /**
     * Exact inverse of serializeOutputPrefixType: s, t, v and u give y5.C, F, E and D.
     */
    public static y5 toLegacyOutputPrefix(k5 variant) throws GeneralSecurityException {
        if (variant.equals(k5.s)) {
            return y5.C;
        }
        if (variant == k5.t) {
            return y5.F;
        }
        if (variant == k5.v) {
            return y5.E;
        }
        if (variant == k5.u) {
            return y5.D;
        }
        throw new GeneralSecurityException("Unable to serialize variant: ".concat(String.valueOf(variant)));
    }

    /**
     * A jr1 kind gives POLY_OBJ, qg2.o gives LIST, and anything other than qg2.p gives OBJ. For
     * qg2.p, the key descriptor (element 0, inline wrappers removed) decides: a jt1 kind or v82.o
     * gives MAP; otherwise json.a.c selects LIST, and without it the exception from vj1.b for that
     * key descriptor is thrown.
     */
    public static final xz2 determineCollectionKind(y21 json, r82 descriptor) {
        descriptor.getClass();
        ik kind = descriptor.getKind();
        if (kind instanceof jr1) {
            return xz2.POLY_OBJ;
        }
        boolean d = ka2.d(kind, qg2.o);
        xz2 list = xz2.LIST;
        if (d) {
            return list;
        }
        if (ka2.d(kind, qg2.p)) {
            r82 keyDescriptor = unwrapInline(descriptor.h(0), json.b);
            ik keyKind = keyDescriptor.getKind();
            if (keyKind instanceof jt1 ? true : ka2.d(keyKind, v82.o)) {
                return xz2.MAP;
            }
            if (json.a.c) {
                return list;
            }
            throw vj1.b(keyDescriptor);
        }
        return xz2.OBJ;
    }

    /**
     * slice() puts position 0 of the result at offset, with capacity length, and the buffer shares
     * the array, so later writes to bytes show through. Example: offset 4 and length 8 view
     * bytes[4] to bytes[11].
     */
    public static cl3 wrapByteBuffer(byte[] bytes, int offset, int length) {
        return new cl3(ByteBuffer.wrap(bytes, offset, length).slice(), 4);
    }

    /**
     * Before API 31 only a Build.DEVICE starting with "generic" counts; from 31 on, a fingerprint
     * containing "generic" or "emulator", or hardware containing "ranchu", counts.
     */
    public static boolean isEmulator() {
        if (Build.VERSION.SDK_INT < 31) {
            return Build.DEVICE.startsWith("generic");
        }
        return Build.FINGERPRINT.contains("generic") || Build.FINGERPRINT.contains("emulator") || Build.HARDWARE.contains("ranchu");
    }

    /**
     * Adding 0.5 before the int cast rounds results that are not negative to the nearest pixel:
     * density 1.5 and 3 dp give 4.5 + 0.5 = 5.
     */
    public static int dpToPx(Activity activity, int dp) {
        return (int) ((activity.getResources().getDisplayMetrics().density * dp) + 0.5f);
    }

    /**
     * True for the same reference, both null included; otherwise first must be non-null and equal
     * second, so null against a value is false.
     */
    public static boolean equalsNullable(Object first, Object second) {
        if (first != second) {
            return first != null && first.equals(second);
        }
        return true;
    }

    /**
     * The configuration gives screen size in dp, so it goes through dpToPx with the same rounding;
     * getScreenWidthPx does the same for width.
     */
    public static int getScreenHeightPx(Activity activity) {
        return dpToPx(activity, activity.getResources().getConfiguration().screenHeightDp);
    }

    public static int getScreenWidthPx(Activity activity) {
        return dpToPx(activity, activity.getResources().getConfiguration().screenWidthDp);
    }

    /**
     * Looks only at direct children of the toolbar, not nested views, and matches text by content
     * through TextUtils.equals; the list is empty when none match.
     */
    public static ArrayList findTextViewsWithText(MaterialToolbar materialToolbar, CharSequence text) {
        ArrayList textViews = new ArrayList();
        for (int i = 0; i < materialToolbar.getChildCount(); i++) {
            View childAt = materialToolbar.getChildAt(i);
            if (childAt instanceof TextView) {
                TextView textView = (TextView) childAt;
                if (TextUtils.equals(textView.getText(), text)) {
                    textViews.add(textView);
                }
            }
        }
        return textViews;
    }

    /**
     * Validates tag and IV sizes, maps the variant (field d) with toOutputPrefix, and writes only
     * the key size (field a) into a z6 proto before kw0.h packs prefix, proto bytes and type URL.
     * A variant other than k5.j, k or l throws.
     */
    public static kw0 serializeAesGcmParameters(b7 parameters) throws GeneralSecurityException {
        validateKeyParams(parameters);
        y5 outputPrefix = toOutputPrefix(parameters.d);
        wq0 builder = z6.y();
        int keySize = parameters.a;
        builder.e();
        z6.v((z6) builder.b, keySize);
        return kw0.h(outputPrefix, ((z6) builder.a()).e(), "type.googleapis.com/google.crypto.tink.AesGcmKey");
    }

    /**
     * A w21 job takes the handler directly through D; any other job gets handler.k() and an r21
     * adapter that calls the handler's invoke with a Throwable.
     */
    public static final s80 attachCancellationHandler(o21 job, boolean onCancelling, s21 handler) {
        if (job instanceof w21) {
            return ((w21) job).D(onCancelling, handler);
        }
        return job.f(handler.k(), onCancelling, new r21(1, handler, s21.class, "invoke", "invoke(Ljava/lang/Throwable;)V", 0, 0));
    }

    /**
     * Reads the job stored under wb0.e; a context without one passes, and a job whose a() is false
     * throws the exception from g().
     */
    public static final void throwIfJobFailed(px context) {
        o21 job = (o21) context.get(wb0.e);
        if (job != null && !job.a()) {
            throw job.g();
        }
    }

    /**
     * Subclasses implement the operations below; none of the static helpers above call them.
     */
    public abstract boolean compareAndSetNode(f1 updater, e1 expected, e1 value);

    public abstract boolean compareAndSetPair(f1 updater, Object expected, Object value);

    public abstract void dispatchTask(x00 event, long time, boolean shouldNotify, boolean isBooleanResult);

    public abstract void onThreadChanged(e1 node, Thread thread);

    public abstract void scheduleTask(long time, u00 node, z00 handler, x00 event);

    public abstract void resumeWith(long time, y00 handler);

    public abstract void onPairChanged(e1 node, e1 next);

    public abstract long getCounter();

    public abstract void setState(int enumIndex);

    public abstract void handleDescriptor(kl2 descriptor);

    public abstract void handleEvent(v00 event);

    public abstract void handleCallback(w00 callback);

    public abstract void applyTypefaceStyle(Typeface typeface, boolean z);

    public abstract e1 getTaskNode(w0 task);

    public abstract d0 getTaskLocal(w0 task);
}
