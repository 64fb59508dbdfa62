package com.hihonor.brain;

/**
 * The binder a receiver service hands out, holding that service.
 */
final class ReceiverBinder extends BrainNotifyStub {
    final AbstractReceiverService service;

    ReceiverBinder(AbstractReceiverService service) {
        this.service = service;
    }
}
