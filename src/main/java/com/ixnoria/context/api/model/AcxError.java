/*
 * Describes a failure as a fixed kind plus a free-text message. The Builder requires the kind up
 * front, and the kind enum maps code strings back to its constants, falling back to UNKNOWN for
 * any code it does not know.
 */
package com.ixnoria.context.api.model;

import com.ixnoria.context.internal.Preconditions;

import java.util.HashMap;

public final class AcxError {
    
    /**
     * The message starts as "", so build() without message() gives "" rather than null;
     * message(null) is stored as given.
     */
    public static class Builder {
        
        private AcxErrorType type;
        private String message = "";
        
        public Builder(AcxErrorType type) {
            Preconditions.requireNonNull(type, "type");
            this.type = type;
        }
        
        public Builder message(String message) {
            this.message = message;
            return this;
        }
        
        public AcxError build() {
            return new AcxError(this);
        }
    }
    
    public static enum AcxErrorType {
        HTTP_EXCEPTION("http_exception"),
        JSON_EXCEPTION("http_json"),
        ENCRYPTION_EXCEPTION("encryption_exception"),
        INVALID_ACCOUNT("invalid_account"),
        UNKNOWN("unknown");
        
        /**
         * Filled once when the enum class is initialised, keyed by each constant's code, so every
         * lookup returns the shared constant.
         */
        private static final HashMap<String, AcxErrorType> typesByCode = new HashMap<String, AcxErrorType>();
        static {
            for (AcxErrorType type : AcxErrorType.values()) {
                typesByCode.put(type.getCode(), type);
            }
        }
        
        /**
         * A null or unregistered code misses the map and comes back as UNKNOWN, so this never
         * returns null; for example "timeout" yields UNKNOWN.
         */
        public static AcxErrorType fromCode(String code) {
            AcxErrorType type = typesByCode.get(code);
            if (type == null) {
                type = AcxErrorType.UNKNOWN;
            }
            
            return type;
        }
        
        private String code;
        
        private AcxErrorType(String code) {
            this.code = code;
        }
        
        public String getCode() {
            return code;
        }
    }
    
    private final AcxErrorType type;
    private final String message;
    
    private AcxError(Builder builder) {
        this.type = builder.type;
        this.message = builder.message;
    }
    
    public AcxErrorType getType() {
        return type;
    }
    
    /**
     * Reads the enum's private code field directly, which the enclosing class may do; the value is
     * the same as getType().getCode().
     */
    public String getCode() {
        return type.code;
    }
    
    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(AcxError.class.getSimpleName());
        builder.append("[");
        builder.append("type=").append(type);
        builder.append(",");
        builder.append("message=").append(message);
        builder.append("]");
        return builder.toString();
    }
}
