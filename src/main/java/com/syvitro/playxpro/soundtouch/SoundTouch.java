/*
 * Controls a pitch-shifting audio effect attached to one audio session. The AudioEffect
 * constructor and its parameter methods are reached by reflection; initialize looks them up once
 * into static fields shared by all instances, and the constructor calls it before creating the
 * effect. Pitch travels as the raw bits of a float inside an int parameter, and reflective
 * failures are unwrapped so runtime exceptions from the effect reach callers directly.
 */
package com.syvitro.playxpro.soundtouch;

import android.media.audiofx.AudioEffect;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;

public class SoundTouch {

    private static final int PARAM_PITCH = 0;

    /**
     * Used as both the effect type and the implementation UUID, and written into the audio config
     * by SoundTouchInstaller.
     */
    static final UUID UUID = java.util.UUID.fromString("7d68e160-f4de-11e4-8b42-0002a5d5c51b");

    private static boolean initialized;
    private static Constructor<AudioEffect> constructor;
    private static Method setParameter;
    private static Method getParameter;
    private static Method checkStatus;

    private AudioEffect effect;

    public SoundTouch(int audioSession) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException, RuntimeException {
        initialize();
        try {
            effect = constructor.newInstance(UUID, UUID, 0, audioSession);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw e;
        }
    }

    public void release() {
        effect.release();
    }

    public boolean getEnabled() {
        return effect.getEnabled();
    }

    public void setEnabled(boolean enabled) {
        effect.setEnabled(enabled);
    }

    public float getPitch() throws InvocationTargetException, IllegalAccessException {
        try {
            int[] value = new int[1];
            // getParameter fills value[0] and returns a status that checkStatus inspects before
            // the bits are read back.
            checkStatus.invoke(effect, getParameter.invoke(effect, PARAM_PITCH, value));
            return Float.intBitsToFloat(value[0]);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw e;
        }
    }

    public void setPitch(float pitch) throws InvocationTargetException, IllegalAccessException {
        try {
            // For example, pitch 1.0f is sent as 0x3F800000.
            checkStatus.invoke(effect, setParameter.invoke(effect, PARAM_PITCH, Float.floatToIntBits(pitch)));
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw e;
        }
    }

    private static synchronized void initialize() throws NoSuchMethodException {
        // Synchronized so that concurrent first constructions perform the lookups only once.
        if (initialized) return;
        constructor = AudioEffect.class.getConstructor(UUID.class, UUID.class, int.class, int.class);
        setParameter = AudioEffect.class.getMethod("setParameter", int.class, int.class);
        getParameter = AudioEffect.class.getMethod("getParameter", int.class, int[].class);
        checkStatus = AudioEffect.class.getMethod("checkStatus", int.class);
        initialized = true;
    }

}
