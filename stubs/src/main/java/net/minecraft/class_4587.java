// Stand-in for Minecraft's class_4587 (MatrixStack): a stack of joml position matrices; nothing is drawn with it.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class class_4587 {
    private final Deque<class_4665> stack = new ArrayDeque<>();

    public class_4587() {
        stack.push(new class_4665(new Matrix4f()));
    }

    public void method_22903() {
        stack.push(new class_4665(new Matrix4f(stack.peek().method_23761())));
    }

    public void method_22909() {
        stack.pop();
    }

    public class_4665 method_23760() {
        return stack.peek();
    }

    public void method_46416(float x, float y, float z) {
        stack.peek().method_23761().translate(x, y, z);
    }

    public void method_22905(float x, float y, float z) {
        stack.peek().method_23761().scale(x, y, z);
    }

    public void method_22907(Quaternionf rotation) {
        stack.peek().method_23761().rotate(rotation);
    }

    /** Entry: one level of the stack. */
    public static final class class_4665 {
        /**
         * Only a position matrix is kept, while the game's entry also carries a normal matrix,
         * which scaling and rotation update.
         */
        private final Matrix4f positionMatrix;

        class_4665(Matrix4f positionMatrix) {
            this.positionMatrix = positionMatrix;
        }

        public Matrix4f method_23761() {
            return positionMatrix;
        }
    }
}
