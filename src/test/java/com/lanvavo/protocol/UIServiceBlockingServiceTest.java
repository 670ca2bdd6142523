/*
 * Tests UIServiceBlockingService, which routes UIService method descriptors to a BlockingInterface
 * implementation. A dynamic proxy serves as that implementation: it records each call's method
 * name and request and returns a new answer per call. The first test walks every descriptor of the
 * service and checks the prototypes, the routed call and the returned answer. The second test
 * checks that descriptors of another service are refused.
 */
package com.lanvavo.protocol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.google.protobuf.Descriptors.MethodDescriptor;
import com.google.protobuf.Message;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

class UIServiceBlockingServiceTest {

    /** Every UIService method reaches the implementation method of the same name, with the request, and its answer comes back. */
    @Test
    void dispatchesEachMethodByDescriptorToTheImplementation() throws Exception {
        List<Object[]> calls = new ArrayList<>();
        Map<String, Message> answers = new HashMap<>();
        ClientAPIProtos.UIService.BlockingInterface impl = (ClientAPIProtos.UIService.BlockingInterface) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{ClientAPIProtos.UIService.BlockingInterface.class},
                (proxy, method, args) -> {
                    // Generated blocking methods take a controller and then the request, so
                    // args[1] is the request.
                    calls.add(new Object[]{method.getName(), args[1]});
                    // Methods returning LongWrapper get the length of their name as the value, so
                    // different methods give different answers; every other method gets an empty
                    // VoidWrapper.
                    Message answer = method.getReturnType() == CommonProtos.LongWrapper.class
                            ? CommonProtos.LongWrapper.newBuilder().setValue(method.getName().length()).build()
                            : CommonProtos.VoidWrapper.newBuilder().build();
                    answers.put(method.getName(), answer);
                    return answer;
                });
        UIServiceBlockingService service = new UIServiceBlockingService(impl);

        List<MethodDescriptor> methods = ClientAPIProtos.UIService.getDescriptor().getMethods();
        // The service must declare exactly 14 methods; the same count is checked again at the end.
        assertEquals(14, methods.size());
        for (MethodDescriptor md : methods) {
            Message request = service.getRequestPrototype(md);
            assertSame(md.getInputType(), request.getDescriptorForType());
            assertSame(md.getOutputType(), service.getResponsePrototype(md).getDescriptorForType());

            Message response = service.callBlockingMethod(md, null, request);

            // Descriptor names start upper-case and Java method names start lower-case, e.g. Foo
            // maps to foo.
            String javaName = Character.toLowerCase(md.getName().charAt(0)) + md.getName().substring(1);
            Object[] call = calls.get(calls.size() - 1);
            assertEquals(javaName, call[0]);
            // assertSame checks that the very request object is forwarded.
            assertSame(request, call[1]);
            assertSame(answers.get(javaName), response);
        }
        // One proxy call per descriptor, with none extra and none missing.
        assertEquals(14, calls.size());
    }

    @Test
    void rejectsAMethodOfAnotherService() {
        // A null implementation is enough, because each call must fail on the foreign descriptor
        // before reaching an implementation.
        UIServiceBlockingService service = new UIServiceBlockingService(null);
        MethodDescriptor foreign = ClientAPIProtos.ClientBackendService.getDescriptor().getMethods().get(0);
        assertThrows(IllegalArgumentException.class, () -> service.callBlockingMethod(foreign, null, CommonProtos.BoolWrapper.getDefaultInstance()));
        assertThrows(IllegalArgumentException.class, () -> service.getRequestPrototype(foreign));
        assertThrows(IllegalArgumentException.class, () -> service.getResponsePrototype(foreign));
    }
}
