/*
 * Two callbacks that a task's caller implements; postExecute receives the result as an untyped
 * Object.
 */
package com.obvelin.t3musicplayer;

interface TaskListener {
    
    void preExecute();
    void postExecute(Object result);
}
