package com.sollato.tablet.view;

//==============================================================================
class EmptyStub
{
}
