package messaging.setup

import ir.dorravo.internal.messaging.message.MessageCourier

/** Gives the SDK's own parts (the crash handler) the courier that sends their messages. */
class MessageCourierHolder(val courier: MessageCourier)
