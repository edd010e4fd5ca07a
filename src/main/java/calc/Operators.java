/*
 * Builds a fixed table of exp4j operators once, in a static initializer, and `ofSymbol` hands them
 * out by symbol and operand count. Binary `+` and `-` share precedence 500, `*`, `/` and `%` share
 * 1000, unary signs sit at 5000 and `^` at 10000. Division and modulo throw `ArithmeticException`
 * on a zero divisor.
 */
package calc;

import net.objecthunter.exp4j.operator.Operator;

/** Some useful Operators to be used in the calculation formula */
public abstract class Operators {

    private static final Operator[] operators;

    static {
        // Slots are filled out of index order; slots 6 and 7 hold unary minus and plus, which
        // `ofSymbol` picks only when `argCount` is 1.
        operators = new Operator[8];
        operators[0] = new Operator("+", 2, true, 500) {
            @Override
            public double apply(double... vars) {
                return vars[0] + vars[1];
            }
        };
        operators[1] = new Operator("-", 2, true, 500) {
            @Override
            public double apply(double... vars) {
                return vars[0] - vars[1];
            }
        };
        // Unary precedence 5000 lies between `*` and `^`, so "-2^2" evaluates as -(2^2) = -4.
        operators[6] = new Operator("-", 1, false, 5000) {
            @Override
            public double apply(double... vars) {
                return -vars[0];
            }
        };
        operators[7] = new Operator("+", 1, false, 5000) {
            @Override
            public double apply(double... vars) {
                return vars[0];
            }
        };
        operators[2] = new Operator("*", 2, true, 1000) {
            @Override
            public double apply(double... vars) {
                return vars[0] * vars[1];
            }
        };
        operators[3] = new Operator("/", 2, true, 1000) {
            @Override
            public double apply(double... vars) {
                // A zero divisor throws here, so the double division below never yields Infinity
                // or NaN.
                if(vars[1] == 0){
                    throw new ArithmeticException("Division by zero!");
                }
                return vars[0] / vars[1];
            }
        };
        // Not left-associative, so 2^3^2 groups as 2^(3^2) = 512, not (2^3)^2 = 64.
        operators[4] = new Operator("^", 2, false, 10000) {
            @Override
            public double apply(double... vars) {
                return Math.pow(vars[0], vars[1]);
            }
        };
        operators[5] = new Operator("%", 2, true, 1000) {
            @Override
            public double apply(double... vars) {
                if(vars[1] == 0d){
                    throw new ArithmeticException("Division by zero!");
                }
                return vars[0] % vars[1];
            }
        };
    }

    /**
     * Get the Operator associated with the given symbol. Symbols may be
     * "+", "-", "*", "/", "%" or "^"
     * @param symbol The operator symbol
     * @param argCount the number of operands the operator accepts
     * @return the operator associated with the given symbol or null if none
     */
    public  static Operator ofSymbol(char symbol, int argCount) {
        switch (symbol) {
            case '+':
                // Any `argCount` other than 1, including 0 or 3, gets the binary operator.
                return argCount != 1 ? operators[0] :operators[7];
            case '-':
                return argCount != 1 ? operators[1] :operators[6];
            case '*':
                return operators[2];
            case '/':
                return operators[3];
            case '^':
                return operators[4];
            case '%':
                return operators[5];
        }
        // Symbols outside the switch fall through to null.
        return null;
    }
}
