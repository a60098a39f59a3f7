/*
 * Plain JUnit tests of MethodInvoker.invoke, using a Child whose only method is a private one
 * declared on Base. Together they show that lookup walks from the object's class up through its
 * superclasses by name, that the arguments are passed through, that an unknown name returns
 * silently, and that a null owner throws a RuntimeException.
 */
package com.kakao.helper;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class MethodInvokerTest {
    static class Base {
        final List<String> calls = new ArrayList<>();

        /**
         * Being private and declared only on Base, this method is reachable only by searching
         * superclasses with declared-method lookup; the 2 arrives boxed as an Integer.
         */
        private void greet(String who, Integer times) {
            calls.add(who + "x" + times);
        }
    }

    static class Child extends Base {
    }

    @Test
    public void findsAPrivateMethodOfASuperclassByNameAndPassesTheArgs() throws Exception {
        Child owner = new Child();
        MethodInvoker.invoke(owner, "greet", "tuna", 2);
        assertEquals(List.of("tunax2"), owner.calls);
    }

    @Test
    public void unknownNameReturnsWithoutCalling() throws Exception {
        Child owner = new Child();
        // No method by this name exists, so the call returns without an exception and nothing is
        // recorded.
        MethodInvoker.invoke(owner, "wave");
        assertTrue(owner.calls.isEmpty());
    }

    @Test(expected = RuntimeException.class)
    public void nullOwnerThrows() throws Exception {
        MethodInvoker.invoke(null, "greet");
    }
}
