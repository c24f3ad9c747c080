/*
 * Declares command sets as annotated interface methods and turns each call into a command object
 * through a dynamic proxy. A call goes from create's handler to command, which reads CommandID,
 * NoResponse and the generic return type, and then to encode, which sizes and writes the arguments
 * using width. Nothing is cached: each call reflects over the method again and returns a new
 * command.
 */
package com.soltavex.support.ble.rover;

import com.soltavex.support.ble.protocol.Command;
import com.soltavex.support.ble.protocol.base.TransmissionCommand;
import com.soltavex.support.ble.protocol.bike.BLCommands;
import com.soltavex.support.ble.rover.annotations.CommandID;
import com.soltavex.support.ble.rover.annotations.NoResponse;
import com.soltavex.support.ble.rover.annotations.U16;
import com.soltavex.support.ble.rover.annotations.U32;
import com.soltavex.support.ble.rover.annotations.U8;
import com.soltavex.support.ble.utils.BufferConverter;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

/**
 * Makes commands from annotated interfaces: each method call gives a Command (or a
 * TransmissionCommand) with the method's CommandID and its arguments encoded in order, @U8/@U16/@U32
 * numbers big-endian, Strings as ASCII and byte arrays as they are.
 */
public class CommandManager {
    /**
     * Built once when the class initializes, and getBlCommand hands out this same proxy.
     */
    public static final BLCommands blCommand = create(BLCommands.class);

    public static BLCommands getBlCommand() {
        return blCommand;
    }

    @SuppressWarnings("unchecked")
    private static <T> T create(Class<T> service) {
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                switch (method.getName()) {
                    // Object methods stay on the proxy: equality and hash go by identity, and
                    // toString, the only other one Proxy forwards, gives the interface's simple
                    // name.
                    case "equals": return proxy == args[0];
                    case "hashCode": return System.identityHashCode(proxy);
                    default: return service.getSimpleName();
                }
            }
            // Proxy passes null for a method without parameters, and the empty array then gives an
            // empty payload.
            return command(method, args == null ? new Object[0] : args);
        });
    }

    private static Command<?> command(Method method, Object[] args) {
        CommandID id = method.getAnnotation(CommandID.class);
        // A method without CommandID gets cmd 0 and responseCmd 0.
        int cmd = id == null ? 0 : id.value();
        int responseCmd = id == null ? 0 : id.responseCmd();
        boolean noResponse = method.isAnnotationPresent(NoResponse.class);
        byte[] data = encode(method, args);
        // The return type must be parameterized or this cast throws. Command<KeyResult> gives
        // KeyResult, Command<List<X>> gives List, and a wildcard or type variable gives null.
        Type type = ((ParameterizedType) method.getGenericReturnType()).getActualTypeArguments()[0];
        Class<?> resultClass = type instanceof Class ? (Class<?>) type
                : type instanceof ParameterizedType ? (Class<?>) ((ParameterizedType) type).getRawType() : null;
        if (method.getReturnType() == TransmissionCommand.class) {
            return new TransmissionCommand<>(cmd, responseCmd, noResponse, data, resultClass);
        }
        return new Command<>(cmd, responseCmd, noResponse, data, resultClass);
    }

    private static byte[] encode(Method method, Object[] args) {
        Annotation[][] annotations = method.getParameterAnnotations();
        // The first pass fixes each width and the total size, and the second writes into a buffer
        // of exactly that size.
        int[] widths = new int[args.length];
        int size = 0;
        for (int i = 0; i < args.length; i++) {
            widths[i] = width(annotations[i]);
            if (widths[i] == 0) {
                // A String is replaced by its ASCII bytes inside args, so the write pass sees a
                // byte array. For (@U8 5, "AB", @U16 0x0102) the size is 1+2+2 and the payload is
                // 05 41 42 01 02.
                if (args[i] instanceof String) args[i] = ((String) args[i]).getBytes(StandardCharsets.US_ASCII);
                if (!(args[i] instanceof byte[])) {
                    // An unannotated number or a null argument ends here.
                    throw new IllegalArgumentException(method.getName() + ": parameter " + i + " needs @U8, @U16 or @U32");
                }
                size += ((byte[]) args[i]).length;
            } else {
                size += widths[i];
            }
        }
        BufferConverter converter = new BufferConverter(size);
        for (int i = 0; i < args.length; i++) {
            switch (widths[i]) {
                case 1: converter.putU8(((Number) args[i]).intValue()); break;
                case 2: converter.putU16(((Number) args[i]).intValue()); break;
                case 4: converter.putU32(((Number) args[i]).longValue()); break;
                default: converter.putBytes((byte[]) args[i]);
            }
        }
        return converter.buffer();
    }

    /**
     * The first of the three annotations found on the parameter decides, and 0 means the argument
     * is raw bytes.
     */
    private static int width(Annotation[] annotations) {
        for (Annotation a : annotations) {
            if (a instanceof U8) return 1;
            if (a instanceof U16) return 2;
            if (a instanceof U32) return 4;
        }
        return 0;
    }
}
